/*
 * Checks that WSSEncryption keeps a static registry of named encryption specs. Building a
 * WSSEncryption from an id copies the registered spec's fields into a new object instead of
 * returning the registered one. An unknown id must fail with a SOAPSecurityException whose message
 * names the id.
 */
package electric.soap.security.encryption;

import electric.soap.security.SOAPSecurityException;
import electric.soap.security.encryption.xml.XMLEncryption;
import electric.soap.security.signature.xml.ElementReference;

import java.lang.reflect.Field;

import org.junit.Test;

import static org.junit.Assert.*;

public class WSSEncryptionTest
{
	/**
	 * Reads a field declared on XMLEncryption by reflection, so each field of the original and the
	 * copy can be compared directly.
	 */
	private static Object get( Object spec, String name ) throws Exception
	{
		Field field = XMLEncryption.class.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( spec );
	}


	@Test
	public void specMadeFromIdCopiesTheRegisteredSpec() throws Exception
	{
		final ElementReference reference = new ElementReference( "/Envelope/Body" );
		final byte[] key = { 1, 2, 3 };
		// The instance initializer of the anonymous subclass assigns the inherited fields
		// directly, so every field checked below holds a known, distinct value.
		WSSEncryption spec = new WSSEncryption()
		{
			{
				this.reference = reference;
				realm = "realm";
				userName = "user";
				secretKeyBytes = key;
				algorithm = "aes128";
			}
		};
		WSSEncryption.addEncryptionSpec( "enc", spec );
		assertSame( spec, WSSEncryption.findEncryptionSpec( "enc" ) );

		WSSEncryption copy = new WSSEncryption( "enc" );
		assertNotSame( spec, copy );
		String[] names = { "reference", "realm", "userName", "secretKeyBytes", "algorithm" };
		for ( int i = 0; i < names.length; i++ )
		{
			// assertSame shows that the copy shares each value by reference, the key array
			// included, so the copy is shallow.
			assertSame( names[ i ], get( spec, names[ i ] ), get( copy, names[ i ] ) );
		}
	}


	@Test
	public void unknownIdThrows()
	{
		// A lookup of an unregistered id returns null, while the id constructor turns the same
		// miss into an exception.
		assertNull( WSSEncryption.findEncryptionSpec( "no-such-encryption" ) );
		try
		{
			new WSSEncryption( "no-such-encryption" );
			fail();
		}
		catch ( SOAPSecurityException exception )
		{
			assertTrue( exception.getMessage().contains( "no-such-encryption" ) );
		}
	}
}
