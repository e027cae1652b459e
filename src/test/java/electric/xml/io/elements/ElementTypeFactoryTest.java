/*
 * Checks that an Element is carried only in its base64 form. The literal writer nests it as a
 * base64Binary child, and reading restores namespace, prefixed attributes and text. Calling
 * ElementTypeFactory.enable only logs a refusal to System.err, so even with a literal encoding
 * style set while Namespaces is built, Element maps to the documents ElementType. A complexType
 * holding <any> given to newType raises a SchemaException.
 */
package electric.xml.io.elements;

import electric.util.Context;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

public class ElementTypeFactoryTest
{
	@Test
	public void elementTravelsInItsBase64Form() throws Exception
	{
		// The root element is taken from the parsed document, so its namespace and prefixed
		// attribute come from real parsing.
		Element original = new Document( "<a:note xmlns:a=\"urn:a\" a:to=\"x\"><a:body>hi</a:body></a:note>".getBytes( "UTF-8" ) ).getElements().next();
		Element root = new Element( null, "values", null );
		new LiteralWriter( root, new Namespaces() ).writeObject( "e", original, Element.class );

		// Like Document, the element sits in an "element" child typed xsd:base64Binary.
		assertEquals( "xsd:base64Binary", root.getElement( "e" ).getElement( "element" ).getAttributeValue( "xsi:type" ) );
		Element copy = (Element)new LiteralReader( root, new Namespaces() ).readObject( "e", Element.class );
		// After the round trip the namespace, the namespaced attribute and the child text all
		// survive.
		assertEquals( "urn:a", copy.getNamespace() );
		assertEquals( "x", copy.getAttributeValue( "urn:a", "to" ) );
		assertEquals( "hi", copy.getTextString( "body" ) );

		Element schema = new Element( null, "schema", null );
		new Namespaces().getTypeWithJavaClass( Element.class ).writeSchema( schema );
		Element complexType = schema.getElement( "complexType" );
		assertEquals( "element", complexType.getAttributeValue( "name" ) );
		// The sequence holds exactly one element, the base64 one, and nothing else.
		assertEquals( 1, complexType.getElement( "sequence" ).getElements().size() );
		Element child = complexType.getElement( "sequence" ).getElement( "element" );
		assertEquals( "element", child.getAttributeValue( "name" ) );
		assertEquals( "xsd:base64Binary", child.getAttributeValue( "type" ) );
	}

	@Test
	public void enablingIsRefusedSoALiteralStyleGetsTheBase64FormToo() throws Exception
	{
		// System.err is swapped only around enable so the warning can be captured, then restored
		// before any assertion can fail.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr( new PrintStream( log, true ) );
		ElementTypeFactory.enable();
		System.setErr( err );
		assertTrue( log.toString(), log.toString().contains( "Direct element serialization could not be enabled" ) );

		// The encoding style is read from the thread context while Namespaces is built, and it is
		// cleared straight after so other tests on this thread see no literal style.
		Context.thread().setProperty( "encodingStyle", "urn:literal" );
		Namespaces namespaces = new Namespaces();
		Context.thread().setProperty( "encodingStyle", null );
		// Even with the literal style, Element maps to the base64 ElementType in the documents
		// package, which shows enable changed nothing.
		assertTrue( namespaces.getTypeWithJavaClass( Element.class ) instanceof electric.xml.io.documents.ElementType );
	}

	@Test
	public void anySchemaIsRefused() throws Exception
	{
		Element complexType = new Document( "<complexType><sequence><any/></sequence></complexType>".getBytes( "UTF-8" ) ).getElements().next();
		try
		{
			new ElementTypeFactory().newType( new Namespaces(), "urn:t", "anon", complexType );
			fail();
		}
		catch( SchemaException e )
		{
			// Only the start of the message is fixed, so the text after it may vary.
			assertTrue( e.getMessage(), e.getMessage().startsWith( "<any> is only supported" ) );
		}
	}
}
