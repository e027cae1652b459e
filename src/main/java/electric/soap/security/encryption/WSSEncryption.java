package electric.soap.security.encryption;

import electric.soap.security.IWSSConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.encryption.xml.XMLEncryption;

import java.util.Hashtable;

/**
 * Registry-backed encryption specification. Specs are stored by id in a table shared by the whole
 * JVM, and the id constructor copies one of them into a new object.
 */
public class WSSEncryption extends XMLEncryption implements IWSSConstants
{
	/**
	 * static variable used to hold all well-known (by ID) encyption specifications
	 */
	private static Hashtable encryptionSpecs = new Hashtable();
	
	
	/**
	 * This constructor creates an unitalized WSSEncryption object
	 */
	public WSSEncryption()
	{
	}	

	/**
	 * This constructor retrieves encryption spec by id
	 */
	public WSSEncryption( String id )
		throws SOAPSecurityException
	{
		WSSEncryption spec = findEncryptionSpec( id );
		
		if ( spec == null )
		{
			throw new SOAPSecurityException( "WSSEncryption.WSSEncryption():'"+id+"' not found" );
		}

		// Copies fields by assignment, so secretKeyBytes is the same array object as the
		// registered spec's.
		init( spec );
	}
	

	private void init( WSSEncryption spec )
	{
		reference      = spec.reference;
		realm          = spec.realm;
		userName       = spec.userName;
		secretKeyBytes = spec.secretKeyBytes;
		algorithm      = spec.algorithm;
	}
	

	/**
	 * This method adds a WSSEncryption object to a Hashtable 
	 */
	public static void addEncryptionSpec( String id, WSSEncryption spec )
	{
		// Registering under an existing id replaces the earlier spec. A null id or spec throws
		// NullPointerException.
		encryptionSpecs.put( id, spec );
	}

	public static WSSEncryption findEncryptionSpec( String id )
	{
		// Returns null for an unknown id. A null id throws NullPointerException.
		return (WSSEncryption) encryptionSpecs.get( id );
	}
}
