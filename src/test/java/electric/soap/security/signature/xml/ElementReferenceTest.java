/*
 * Checks that the ElementReference copy constructor gives the copy its own path and its own
 * prefix-to-namespace map. Overwriting "soap", adding "wsu" and changing the path on the copy must
 * leave the original with its old path and its single soap mapping.
 */
package electric.soap.security.signature.xml;

import java.util.Enumeration;

import org.junit.Test;

import static org.junit.Assert.*;

public class ElementReferenceTest
{
	@Test
	public void copyKeepsPathAndNamespacesButChangesAlone()
	{
		ElementReference original = new ElementReference( "/soap:Envelope/soap:Body" );
		original.setNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );

		ElementReference copy = new ElementReference( original );
		copy.setNamespace( "soap", "http://www.w3.org/2003/05/soap-envelope" );
		copy.setNamespace( "wsu", "urn:wsu" );
		copy.setPath( "/soap:Envelope" );

		assertEquals( "/soap:Envelope/soap:Body", original.getPath() );
		assertEquals( "http://schemas.xmlsoap.org/soap/envelope/", original.getNamespace( "soap" ) );
		assertNull( original.getNamespace( "wsu" ) );
		// The original's prefixes enumerate to exactly "soap", so the "wsu" added to the copy did
		// not go into a shared table.
		Enumeration prefixes = original.getNamespaces();
		assertEquals( "soap", prefixes.nextElement() );
		assertFalse( prefixes.hasMoreElements() );
		assertEquals( "http://www.w3.org/2003/05/soap-envelope", copy.getNamespace( "soap" ) );
		assertEquals( "urn:wsu", copy.getNamespace( "wsu" ) );
	}
}
