/*
 * Checks SOAPHeaders.checkHeaders. A header with mustUnderstand "1" raises a MustUnderstand fault
 * unless the context marks that element as understood. The values "0" and "FALSE" pass, and a
 * message with envelope omission set passes regardless of its headers.
 */
package electric.soap.util;

import static org.junit.Assert.*;

import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.Document;
import electric.xml.Element;
import org.junit.Test;

public class SOAPHeadersTest
{
	/**
	 * Builds a literal envelope with one unqualified session entry under soap:Header, carrying the
	 * given mustUnderstand value.
	 */
	private static SOAPMessage message( String mustUnderstand )
	{
		Document document = SOAPEnvelopes.newLiteralEnvelope( null );
		Element header = document.getRoot().addElement( "soap", "Header" ).addElement( null, "session" );
		header.setAttribute( "mustUnderstand", mustUnderstand );
		return new SOAPMessage( document );
	}

	@Test
	public void headerThatMustBeUnderstoodFailsUnlessUnderstood() throws Exception
	{
		SOAPMessage message = message( "1" );
		Context context = new Context();
		try
		{
			SOAPHeaders.checkHeaders( message, context );
			fail();
		}
		catch ( SOAPException e )
		{
			assertEquals( "MustUnderstand", e.getFaultCode() );
		}
		// Storing the header element itself under "understood" is what lets the second check pass.
		context.setProperty( "understood", message.getHeaderElements().next() );
		SOAPHeaders.checkHeaders( message, context );
	}

	@Test
	public void optionalHeadersAndOmittedEnvelopesPass() throws Exception
	{
		SOAPHeaders.checkHeaders( message( "0" ), new Context() );
		// Only "1" has failed so far; "0" and upper-case "FALSE" are both accepted as optional.
		SOAPHeaders.checkHeaders( message( "FALSE" ), new Context() );
		SOAPMessage omitted = message( "1" );
		// With envelope omission set, the same "1" header passes, so the check is skipped for such
		// messages.
		omitted.getOptimizations().setEnvelopeOmission( true );
		SOAPHeaders.checkHeaders( omitted, new Context() );
	}
}
