/*
 * Checks which encoding SOAPEncodings.setEncoding gives a message's document. A configured default
 * encoding is used first. Otherwise the system encoding is used if that switch is on. Otherwise
 * the document keeps its own encoding.
 */
package electric.soap.util;

import static org.junit.Assert.*;

import electric.soap.SOAPMessage;
import electric.util.encoding.XMLEncodings;
import electric.xml.Document;
import org.junit.After;
import org.junit.Test;

public class SOAPEncodingsTest
{
	/**
	 * Writes a fresh literal envelope after setEncoding and decodes the bytes with the expected
	 * charset, so the declaration can only be read if that charset was actually used.
	 */
	private static String write( String ownEncoding, String encoding ) throws Exception
	{
		Document document = SOAPEnvelopes.newLiteralEnvelope( null );
		document.setEncoding( ownEncoding );
		SOAPEncodings.setEncoding( new SOAPMessage( document ) );
		return new String( document.getBytes(), encoding );
	}

	/**
	 * Both settings are static. Resetting them after each test keeps them from leaking, and the
	 * test also calls this between its cases.
	 */
	@After
	public void reset()
	{
		SOAPEncodings.setDefaultEncoding( null );
		SOAPEncodings.setUseSystemDefaultEncoding( false );
	}

	@Test
	public void documentIsWrittenInTheConfiguredEncoding() throws Exception
	{
		SOAPEncodings.setDefaultEncoding( "UTF-16" );
		assertTrue( write( "UTF-8", "UTF-16" ).startsWith( "<?xml version=\"1.0\" encoding=\"UTF-16\"?><soap:Envelope" ) );

		reset();
		SOAPEncodings.setUseSystemDefaultEncoding( true );
		String system = XMLEncodings.getXMLSystemEncoding();
		assertTrue( write( "UTF-16", system ).contains( "encoding=\"" + system + "\"?><soap:Envelope" ) );

		reset();
		assertTrue( write( "UTF-16", "UTF-16" ).contains( "encoding=\"UTF-16\"?><soap:Envelope" ) );
	}
}
