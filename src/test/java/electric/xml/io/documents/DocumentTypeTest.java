/*
 * Checks how a whole Document is carried by the literal style and what schema it advertises.
 * Namespaces hands out a DocumentType for Document. That type writes the document as a
 * base64Binary child, and a reader with its own separate Namespaces rebuilds the same bytes. Its
 * schema is a named complexType holding a one-element sequence of that binary.
 */
package electric.xml.io.documents;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import static org.junit.Assert.*;

public class DocumentTypeTest
{
	@Test
	public void documentWrittenLiterallyReadsBackEqual() throws Exception
	{
		Document original = new Document( "<order id=\"7\"><item>pen</item></order>".getBytes( "UTF-8" ) );
		Namespaces namespaces = new Namespaces();
		assertTrue( namespaces.getTypeWithJavaClass( Document.class ) instanceof DocumentType );
		Element root = new Element( null, "values", null );
		// The type is given as a Class here, so the writer looks it up in namespaces itself.
		new LiteralWriter( root, namespaces ).writeObject( "doc", original, Document.class );

		// The value sits one level down, in a "document" child typed xsd:base64Binary, not as
		// inline XML.
		assertEquals( "xsd:base64Binary", root.getElement( "doc" ).getElement( "document" ).getAttributeValue( "xsi:type" ) );
		// A separate Namespaces shows that reading needs no state left over from writing.
		Document copy = (Document)new LiteralReader( root, new Namespaces() ).readObject( "doc", Document.class );
		// The check compares serialized bytes as text, so it tests content rather than object
		// identity.
		assertEquals( new String( original.getBytes(), "UTF-8" ), new String( copy.getBytes(), "UTF-8" ) );
	}

	@Test
	public void schemaIsASequenceOfTheBytes() throws Exception
	{
		Type type = new Namespaces().getTypeWithJavaClass( Document.class );
		Element schema = new Element( "xsd", "schema", "http://www.w3.org/2001/XMLSchema" );
		type.writeSchema( schema, false );

		Element complexType = schema.getElement( "complexType" );
		assertEquals( "document", complexType.getAttributeValue( "name" ) );
		// The sequence's element is also named "document" and typed xsd:base64Binary, matching the
		// written form above.
		Element element = complexType.getElement( "sequence" ).getElement( "element" );
		assertEquals( "document", element.getAttributeValue( "name" ) );
		assertEquals( "xsd:base64Binary", element.getAttributeValue( "type" ) );
	}
}
