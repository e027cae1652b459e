/*
 * Checks how the encoded writer shares an object written more than once. With SOAP 1.1 the value
 * is moved to a child of the body named by its id, marked root="0", and every occurrence refers to
 * it by href. With SOAP 1.2 the first occurrence keeps the value and takes an id in the encoding
 * namespace, and later ones carry only a ref. Ids are numbered id0, id1 and so on.
 */
package electric.xml.io.encoded;

import electric.xml.Element;
import electric.xml.io.Namespaces;

import org.junit.Test;

import static org.junit.Assert.*;

public class IdsTest
{
	/**
	 * Namespace URI under which SOAP 1.2 id and ref attributes are looked up, whatever prefix is
	 * declared for it.
	 */
	private static final String SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";

	@Test
	public void soap11MovesASharedObjectUnderTheRootAndRefersToItByHref() throws Exception
	{
		Element body = new Element( "soap", "Body", "http://schemas.xmlsoap.org/soap/envelope/" );
		EncodedWriter writer = new EncodedWriter( body, new Namespaces(), false );
		Throwable shared = new Throwable( "shared" );
		writer.writeObject( "first", shared, Throwable.class );
		writer.writeObject( "second", shared, Throwable.class );
		// One Short written twice must not be shared: the first write carries xsi:type and the
		// second is plain text.
		Short count = new Short( (short)3 );
		writer.writeObject( "count", count, short.class );
		writer.writeObject( "again", count, short.class );

		// Both occurrences become empty references to "#id0"; the value itself lives elsewhere.
		assertEquals( "#id0", body.getElement( "first" ).getAttributeValue( "href" ) );
		assertEquals( "#id0", body.getElement( "second" ).getAttributeValue( "href" ) );
		// The moved copy is a child of the body named after its id, carries that id, and holds the
		// message as detailMessage.
		Element moved = body.getElement( "id0" );
		assertEquals( "id0", moved.getAttributeValue( "id" ) );
		// root="0" in the SOAP 1.1 encoding namespace marks the moved copy as not being a
		// top-level value.
		assertEquals( "0", moved.getAttributeValue( "http://schemas.xmlsoap.org/soap/encoding/", "root" ) );
		assertEquals( "shared", moved.getTextString( "detailMessage" ) );
		assertEquals( "xsd:short", body.getElement( "count" ).getAttributeValue( "xsi:type" ) );
		assertEquals( "3", body.getTextString( "again" ) );
	}

	@Test
	public void soap12KeepsASharedObjectInPlaceWithAnIdAndRefersToItByRef() throws Exception
	{
		Element body = new Element( "env", "Body", "http://www.w3.org/2003/05/soap-envelope" );
		// another prefix for the encoding: the ids must still resolve to it
		body.setAttribute( "xmlns:enc", SOAP12_ENCODING );
		EncodedWriter writer = new EncodedWriter( body, new Namespaces(), true );
		Exception shared = new Exception( "shared" );
		writer.writeObject( "first", shared, Exception.class );
		writer.writeObject( "second", shared, Exception.class );

		Element first = body.getElement( "first" );
		// The first occurrence keeps the content and takes the id; nothing is moved.
		assertEquals( "id0", first.getAttributeValue( SOAP12_ENCODING, "id" ) );
		assertEquals( "shared", first.getTextString( "detailMessage" ) );
		assertEquals( "id0", body.getElement( "second" ).getAttributeValue( SOAP12_ENCODING, "ref" ) );
		// The second occurrence has a ref and no children at all.
		assertFalse( body.getElement( "second" ).getElements().hasMoreElements() );
	}

	@Test
	public void aSharedObjectMovedFromInsideAnotherKeepsItsPrefixes() throws Exception
	{
		Element body = new Element( null, "Body", null );
		EncodedWriter writer = new EncodedWriter( body, new Namespaces(), false );
		Throwable inner = new Throwable( "inner" );
		// inner is first written inside outer, as its cause, then again at the top level, which
		// makes it shared.
		writer.writeObject( "outer", new Throwable( "outer", inner ), Throwable.class );
		writer.writeObject( "again", inner, Throwable.class );

		Element moved = body.getElement( "id1" );
		// After being moved out of outer, the copy's xsi:type prefix must still resolve to the
		// throwable namespace, so its declarations moved with it.
		assertEquals( "urn:electric:types:throwable", moved.getQName( moved.getAttributeValue( "xsi:type" ) ) );
	}
}
