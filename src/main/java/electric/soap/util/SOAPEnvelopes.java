package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.schema.SchemaProperties;

import java.util.Hashtable;

/**
 * SOAPEnvelopes provides utility methods for creating envelopes, such as "blank" encoded
 * or literal envelopes, and holds the default namespace parse context.
 */
public class SOAPEnvelopes implements ISOAPConstants
{
	private static final Hashtable parseContext = new Hashtable();


	/**
	 * This static initializer initializes the default namespaces used by the envelope.  Some of 
	 * these are formed based on the current system schema property (SchemaProperties.getDefaultSchema).
	 */
	static
	{
		// Runs once at class load, so later changes to the default schema do not reach the shared
		// parse context.
		initParseContext();
	}
	
	
	/**
	 * This method creates a new optimized SOAP envelope, which uses the shared parse context
	 * and does not write an XML declaration.
	 * 
	 * @return soapEnvelope     the optimized envelope
	 */
	public static Document newOptimizedEnvelope()
	{
		// Every optimized envelope shares this one table. Changes made through getParseContext
		// affect all envelopes created afterwards.
		Document soapEnvelope = new Document( parseContext );
		
		soapEnvelope.setWriteXMLDecl( false );
		
		return soapEnvelope;
	}

	
	/**
	 * This method creates a new SOAP 1.1 envelope with the specified schemaNamespace
	 * 
	 * @return soapEnvelope the encoded envelope
	 */
	public static Document newEncodedEnvelope( String schemaNamespace )
	{
		if ( schemaNamespace == null )
		{
			schemaNamespace = SchemaProperties.getDefaultSchema();
		}

		// A single-argument call always produces a SOAP 1.1 envelope.
		return newEncodedEnvelope( schemaNamespace, "http://schemas.xmlsoap.org/soap/envelope/" );
	}
	
	
	/**
	 * This method creates a new SOAP envelope with the specified envelope/schema
	 * namespaces
	 * 
	 * @return soapEnvelope the encoded envelope
	 */
	public static Document newEncodedEnvelope( String schemaNamespace, String envelopeNamespace )
	{
		if ( schemaNamespace == null )
		{
			schemaNamespace = SchemaProperties.getDefaultSchema();
		}

		// Returns null when envelopeNamespace is null.
		return getEncodedEnvelope( schemaNamespace, envelopeNamespace );
	}

	
	/**
	 * This method creates a SOAP envelope with the specified schemaNamespace,
	 * using the SOAP "literal" serialization model.
	 * 
	 * @return soapEnvelope the literal envelope
	 */
	public static Document newLiteralEnvelope( String schemaNamespace )
	{
		if ( schemaNamespace == null )
		{
			schemaNamespace = SchemaProperties.getDefaultSchema();
		}

		return getLiteralEnvelope( schemaNamespace );
	}

	
	private static Document getEncodedEnvelope( String schemaNamespace )
	{
		return getEncodedEnvelope( schemaNamespace, "http://schemas.xmlsoap.org/soap/envelope/" );
	}
	

	private static Document getEncodedEnvelope( String schemaNamespace, String envelopeNamespace )
	{
		Document document = new Document();
		Element  envelope = document.newRoot();
		
		//
		// no envelope namespace given, so no document is created
		//

		if ( envelopeNamespace == null )
		{
			return null;
		}

		String defaultEnvelopeNamespace;
		String encodingNamespace;

		// Only an exact match on the SOAP 1.2 namespace selects 1.2. Any other value gets SOAP 1.1
		// envelope and encoding namespaces.
		if ( envelopeNamespace.equals( "http://www.w3.org/2003/05/soap-envelope" ) )
		{
			defaultEnvelopeNamespace = "http://www.w3.org/2003/05/soap-envelope";
			encodingNamespace        = "http://www.w3.org/2003/05/soap-encoding";
		}
		else
		{
			defaultEnvelopeNamespace = "http://schemas.xmlsoap.org/soap/envelope/";
			encodingNamespace        = "http://schemas.xmlsoap.org/soap/encoding/";
		}
		
		// The xsi namespace is the schema namespace with "-instance" appended. This is the same
		// rule initParseContext uses.
		document.addPotentialNamespacePrefix( "xsi",   schemaNamespace + "-instance" );
		document.addPotentialNamespacePrefix( "xsd",   schemaNamespace  );
		document.addPotentialNamespacePrefix( "soap", defaultEnvelopeNamespace );
		document.addPotentialNamespacePrefix( "soapenc", encodingNamespace );
		
		envelope.setName( "soap", "Envelope" );
		Element body = envelope.addElement( "soap", "Body" );
		
		// encodingStyle is set only for an exact SOAP 1.1 match. An unrecognised namespace gets
		// 1.1 prefixes but no encodingStyle, and SOAP 1.2 never gets one.
		if ( envelopeNamespace.equals( "http://schemas.xmlsoap.org/soap/envelope/" ) )
		{
			body.setAttribute( "soap", "encodingStyle", encodingNamespace );
		}

		return document;
	}

	
	/**
	 * A literal envelope is always SOAP 1.1. It has no soapenc prefix and no encodingStyle.
	 */
	private static Document getLiteralEnvelope( String schemaNamespace )
	{
		Document document = new Document();
		Element  envelope = document.newRoot();
		
		document.addPotentialNamespacePrefix( "xsi",  schemaNamespace  + "-instance" );
		document.addPotentialNamespacePrefix( "xsd",  schemaNamespace  );
		document.addPotentialNamespacePrefix( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
		
		envelope.setName( "soap", "Envelope" );
		envelope.addElement( "soap", "Body" );
		
		return document;
	}

	
	private static void initParseContext()
	{
		parseContext.put( "xsi",   SchemaProperties.getDefaultSchema()+"-instance" );
		parseContext.put( "xsd",   SchemaProperties.getDefaultSchema() );
		parseContext.put( "soap",  "http://schemas.xmlsoap.org/soap/envelope/" );
		parseContext.put( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
		parseContext.put( "tme",   SchemaProperties.getTmeNamespace() );
	}

	
	public static Hashtable getParseContext()
	{
		// Returns the live shared table, not a copy.
		return parseContext;
	}
}
