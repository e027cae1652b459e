/*
 * Holds a signature specification (element references, signing certificate, private key, signature
 * method and referenced token) and a process-wide registry of named templates. Templates stored
 * with addSignatureSpec are looked up by id, and the id constructor copies a found template
 * through init or fails with WSSConfigException.
 */
package electric.soap.security.signature;

import electric.soap.security.WSSConfigException;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.signature.xml.XMLSignature;
import electric.soap.security.tokens.SecurityToken;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;

public class WSSSignature extends XMLSignature
{
	/**
	 * static variable used to hold all well-known (by ID) signature specifications
	 */
	private static Hashtable signatureSpecs = new Hashtable();
		

	/**
	 * This constructor creates an unitalized WSSSignature object
	 */
	public WSSSignature()
	{
	}
	
	
	/**
	 * addSignatureSpec must have run for this id first; the copy shares the template's reference
	 * objects, key and certificate.
	 */
	public WSSSignature( String id )
		throws WSSConfigException
	{
		WSSSignature spec = findSignatureSpec( id );
		
		if ( spec == null )
		{
			throw new WSSConfigException( "signature template not found: "+id );
		}

		init( spec );
	}
	
	
	public WSSSignature( ElementReference reference )
	{
		references.addElement( reference );
	}
	
	
	/**
	 * Initializes this signature specification from another signature object
	 * 
	 * @param spec signature specification such as the one retrieved from this class's findSignatureSpec
	 */
	public void init( WSSSignature spec )
	{
		// Appends rather than replaces, so references already present stay in front; the
		// ElementReference objects are shared with spec, so changing one's path changes both.
		for ( int i=0; i<spec.references.size(); i++ )
		{
			references.addElement( spec.references.elementAt(i) );
		}
		
		certificate = spec.certificate;
		privateKey  = spec.privateKey;
		signatureMethod = spec.signatureMethod;
		referencedToken = spec.referencedToken;
	}

	
	/**
	 * This method adds a WSSSignature object to a Hashtable 
	 */
	public static void addSignatureSpec( String id, WSSSignature spec )
	{
		// A second spec under the same id replaces the first; Hashtable rejects a null id or spec
		// with NullPointerException.
		signatureSpecs.put( id, spec );
	}

	public static WSSSignature findSignatureSpec( String id )
	{
		// Returns null for an unknown id.
		return (WSSSignature) signatureSpecs.get( id );
	}


	public void addReference( ElementReference reference )
	{
		references.addElement( reference );
	}
	
	
	public Enumeration getReferences()
	{
		return references.elements();
	}

	
	public String getSignatureMethod()
	{
		return signatureMethod;
	}
	
	
	public void setSignatureMethod( String value )
	{
		signatureMethod = value;
	}
	
	
	public void setCertificate( X509Certificate value )
	{
		certificate = value;
	}
	
	
	public X509Certificate getCertificate()
	{
		return certificate;
	}
	
	
	public SecurityToken getReferencedToken()
	{
		return referencedToken;
	}

	
	public void setReferencedToken( SecurityToken token )
	{
		this.referencedToken = token;
	}
	

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}


	public void setPrivateKey( PrivateKey privateKey )
	{
		this.privateKey = privateKey;
	}
}
