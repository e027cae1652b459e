/*
 * Exercises the SOAPEnvelopes factories for encoded, literal and optimized envelopes. Each test
 * looks at the prefixes declared on soap:Body in memory, then writes and reparses the document
 * through parsedBody to check the written prefixes and whether soap:encodingStyle is present. Only
 * the encoded SOAP 1.1 envelope carries encodingStyle. SOAP 1.2, an unknown namespace and the
 * literal envelope carry none, and a null envelope namespace yields no document. The optimized
 * envelope is written without an XML declaration and takes its prefixes from the shared parse
 * context.
 */
package electric.soap.util;

import electric.xml.Document;
import electric.xml.Element;

import org.junit.Test;

import static org.junit.Assert.*;

public class SOAPEnvelopesTest
{
	private static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
	private static final String ENC11  = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSD    = "http://www.w3.org/2001/XMLSchema";


	/**
	 * Writes the envelope, parses it back and returns its soap:Body.
	 */
	private static Element parsedBody( Document document, String soap ) throws Exception
	{
		// Written output must begin with a declaration, and the reparsed envelope and body must
		// keep the "soap" prefix.
		byte[] bytes = document.getBytes();
		assertTrue( new String( bytes, "UTF-8" ).startsWith( "<?xml" ) );
		Element envelope = new Document( bytes ).getElement( soap, "Envelope" );
		assertEquals( "soap", envelope.getPrefix() );
		Element body = envelope.getElement( soap, "Body" );
		assertEquals( "soap", body.getPrefix() );
		return body;
	}


	@Test
	public void encodedSoap11Envelope() throws Exception
	{
		// The one-argument form takes the schema namespace. The test expects xsi to be bound to
		// that namespace with "-instance" appended.
		Document document = SOAPEnvelopes.newEncodedEnvelope( "urn:schema" );
		Element body = document.getRoot().getElement( SOAP11, "Body" );
		assertEquals( "soapenc", body.getPrefix( ENC11 ) );
		assertEquals( "xsd", body.getPrefix( "urn:schema" ) );
		assertEquals( "xsi", body.getPrefix( "urn:schema-instance" ) );
		assertEquals( ENC11, parsedBody( document, SOAP11 ).getAttributeValue( SOAP11, "encodingStyle" ) );
	}


	@Test
	public void encodedSoap12Envelope() throws Exception
	{
		// With a null schema namespace, xsd falls back to the standard XML Schema namespace.
		Document document = SOAPEnvelopes.newEncodedEnvelope( null, SOAP12 );
		Element body = document.getRoot().getElement( SOAP12, "Body" );
		assertEquals( "soapenc", body.getPrefix( "http://www.w3.org/2003/05/soap-encoding" ) );
		assertEquals( "xsd", body.getPrefix( XSD ) );
		assertNull( parsedBody( document, SOAP12 ).getAttributeValue( SOAP12, "encodingStyle" ) );
	}


	@Test
	public void otherEnvelopeNamespaceGivesSoap11WithoutEncodingStyle() throws Exception
	{
		// The body is found under the SOAP 1.1 namespace, so an unknown envelope namespace falls
		// back to SOAP 1.1, but without encodingStyle.
		Document document = SOAPEnvelopes.newEncodedEnvelope( null, "urn:other" );
		assertNull( parsedBody( document, SOAP11 ).getAttributeValue( SOAP11, "encodingStyle" ) );
	}


	@Test
	public void nullEnvelopeNamespaceGivesNoDocument()
	{
		assertNull( SOAPEnvelopes.newEncodedEnvelope( null, null ) );
	}


	@Test
	public void literalEnvelope() throws Exception
	{
		Document document = SOAPEnvelopes.newLiteralEnvelope( null );
		Element body = document.getRoot().getElement( SOAP11, "Body" );
		assertEquals( "xsd", body.getPrefix( XSD ) );
		// A literal envelope declares no soapenc prefix.
		assertNull( body.getPrefix( ENC11 ) );
		assertNull( parsedBody( document, SOAP11 ).getAttributeValue( SOAP11, "encodingStyle" ) );
	}


	@Test
	public void optimizedEnvelopeUsesTheLiveParseContextAndNoDeclaration() throws Exception
	{
		// The parse context is shared static state, so the "t" prefix added here is removed in
		// finally.
		SOAPEnvelopes.getParseContext().put( "t", "urn:t" );
		try
		{
			Document document = SOAPEnvelopes.newOptimizedEnvelope();
			Element root = document.newRoot();
			// The root declares no namespaces itself. Finding Body under SOAP 1.1 and item under
			// urn:t after reparsing shows that both prefixes are resolved from the parse context.
			root.setName( "soap", "Body" );
			root.addElement( "t", "item" );
			byte[] bytes = document.getBytes();
			assertFalse( new String( bytes, "UTF-8" ).startsWith( "<?xml" ) );
			Element body = new Document( bytes ).getElement( SOAP11, "Body" );
			assertNotNull( body.getElement( "urn:t", "item" ) );
		}
		finally
		{
			SOAPEnvelopes.getParseContext().remove( "t" );
		}
	}
}
