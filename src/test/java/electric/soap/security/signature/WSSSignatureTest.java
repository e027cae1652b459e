/*
 * Checks that WSSSignature keeps named signature specs in a static registry and that building one
 * from an id copies the registered spec. The copy gets its own list of references but shares the
 * signature method and the token. An unknown id fails with a WSSConfigException that names the id.
 */
package electric.soap.security.signature;

import electric.soap.security.WSSConfigException;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.tokens.SecurityToken;

import java.util.Enumeration;

import org.junit.Test;

import static org.junit.Assert.*;

public class WSSSignatureTest
{
	@Test
	public void specMadeFromIdCopiesTheRegisteredSpec() throws Exception
	{
		ElementReference body = new ElementReference( "/Envelope/Body" );
		SecurityToken token = new SecurityToken();
		WSSSignature spec = new WSSSignature( body );
		spec.setSignatureMethod( "rsa-sha256" );
		spec.setReferencedToken( token );
		WSSSignature.addSignatureSpec( "sig", spec );
		assertSame( spec, WSSSignature.findSignatureSpec( "sig" ) );

		WSSSignature copy = new WSSSignature( "sig" );
		// Adding a header reference to the copy is what shows the list was duplicated: the copy
		// then lists body followed by a second entry, while the original, checked at the end,
		// still holds only body.
		copy.addReference( new ElementReference( "/Envelope/Header" ) );
		Enumeration references = copy.getReferences();
		assertSame( body, references.nextElement() );
		assertTrue( references.hasMoreElements() );
		assertEquals( "rsa-sha256", copy.getSignatureMethod() );
		// The token is shared by identity, not copied.
		assertSame( token, copy.getReferencedToken() );
		Enumeration original = spec.getReferences();
		original.nextElement();
		assertFalse( original.hasMoreElements() );
	}


	@Test
	public void unknownIdThrows()
	{
		// The lookup alone yields null, and only the id constructor turns the miss into an
		// exception.
		assertNull( WSSSignature.findSignatureSpec( "no-such-signature" ) );
		try
		{
			new WSSSignature( "no-such-signature" );
			fail();
		}
		catch ( WSSConfigException exception )
		{
			assertTrue( exception.getMessage().contains( "no-such-signature" ) );
		}
	}
}
