/*
 * Round-trips int and String arrays through the literal writer and reader. It then writes the
 * schema for String[] and reads it into a new Namespaces, which must rebuild a LiteralArrayType
 * with a String component. A second test turns on the global writeArrayType setting and expects a
 * soapenc:arrayType attribute on the written array.
 */
package electric.xml.io.array;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import static org.junit.Assert.*;

public class LiteralArrayTypeTest
{
	@Test
	public void arraysWriteReadBackAndTheirSchemaReadsAsALiteralArray() throws Exception
	{
		Namespaces namespaces = new Namespaces();
		Type strings = namespaces.getTypeWithJavaClass( String[].class );
		assertTrue( strings instanceof LiteralArrayType );
		Document document = new Document();
		Element root = document.newRoot();
		root.setName( null, "values" );
		LiteralWriter writer = new LiteralWriter( root, namespaces );
		writer.writeObject( "ints", new int[] { 4, 5, 6 }, int[].class );
		// The null in the middle must come back as null in the same position.
		writer.writeObject( "strings", new String[] { "a", null, "c" }, String[].class );

		// Reading from the reparsed bytes means only what was serialised reaches the reader.
		Element parsed = new Document( document.getBytes() ).getElements().next();
		LiteralReader reader = new LiteralReader( parsed, namespaces );
		assertArrayEquals( new int[] { 4, 5, 6 }, (int[])reader.readObject( "ints", int[].class ) );
		assertArrayEquals( new String[] { "a", null, "c" }, (Object[])reader.readObject( "strings", String[].class ) );

		Element schema = new Element( "xsd", "schema", "http://www.w3.org/2001/XMLSchema" );
		// The schema takes the type's own namespace, so the written type name resolves when read
		// back.
		schema.setAttribute( "targetNamespace", strings.getNamespace() );
		strings.writeSchema( schema );
		Element member = schema.getElement( "complexType" ).getElement( "sequence" ).getElement( "element" );
		assertEquals( "ArrayOfstring", schema.getElement( "complexType" ).getAttributeValue( "name" ) );
		assertEquals( "true", member.getAttributeValue( "nillable" ) );

		Namespaces reading = new Namespaces();
		reading.readSchema( schema );
		Type read = reading.getTypeWithQName( strings.getQName() );
		assertTrue( read instanceof LiteralArrayType );
		assertEquals( String.class, ((LiteralArrayType)read).getComponentType().getJavaClass() );
	}

	@Test
	public void writeArrayTypeAddsTheSoapencArrayType() throws Exception
	{
		// The setting is static, so finally resets it for the other tests.
		LiteralArrayType.setWriteArrayType( true );
		try
		{
			Element root = new Element( null, "values", null );
			new LiteralWriter( root, new Namespaces() ).writeObject( "ints", new int[] { 1 }, int[].class );
			// A one-element int array gets xsd:int[] with no size in the brackets.
			assertEquals( "xsd:int[]", root.getElement( "ints" ).getAttributeValue( "http://schemas.xmlsoap.org/soap/encoding/", "arrayType" ) );
		}
		finally
		{
			LiteralArrayType.setWriteArrayType( false );
		}
	}
}
