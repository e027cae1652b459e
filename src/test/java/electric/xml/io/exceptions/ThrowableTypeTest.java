/*
 * Checks that Throwable maps to ThrowableType. The literal writer writes the message and the
 * cause, and adds a stackTrace element only while the static print flag is on, so the flag must be
 * reset after use. The schema is a complexType named throwable whose all group holds three
 * elements, the first being detailMessage as xsd:string. Writing the schema with the boolean
 * argument true produces no complexType.
 */
package electric.xml.io.exceptions;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import static org.junit.Assert.*;

public class ThrowableTypeTest
{
	@Test
	public void throwableWithCauseReadsBackWithMessageAndCauseAndATraceOnlyWhenAsked() throws Exception
	{
		Namespaces namespaces = new Namespaces();
		assertTrue( namespaces.getTypeWithJavaClass( Throwable.class ) instanceof ThrowableType );
		Document document = new Document();
		Element root = document.newRoot();
		root.setName( null, "values" );
		LiteralWriter writer = new LiteralWriter( root, namespaces );
		writer.writeObject( "fault", new Throwable( "outer", new Throwable( "inner" ) ), Throwable.class );
		// The flag is static and shared across the class, so it is switched off again right after
		// the one traced write.
		ThrowableType.setPrintStackTraces( true );
		writer.writeObject( "traced", new Throwable( "boom" ), Throwable.class );
		ThrowableType.setPrintStackTraces( false );

		// Re-parsing the written bytes makes the assertions run on serialized text.
		Element parsed = new Document( document.getBytes() ).getElements().next();
		// With the flag off there is no stackTrace element at all, not even an empty one.
		assertNull( parsed.getElement( "fault" ).getElement( "stackTrace" ) );
		// The trace text starts with the class name and message, as printed by the standard stack
		// trace format.
		assertTrue( parsed.getElement( "traced" ).getTextString( "stackTrace" ).startsWith( "java.lang.Throwable: boom" ) );
		Throwable read = (Throwable)new LiteralReader( parsed, new Namespaces() ).readObject( "fault", Throwable.class );
		assertEquals( "outer", read.getMessage() );
		assertEquals( "inner", read.getCause().getMessage() );
	}

	@Test
	public void schemaIsAnAllOfMessageTraceAndCauseUnlessNillable() throws Exception
	{
		Element schema = new Element( "xsd", "schema", "http://www.w3.org/2001/XMLSchema" );
		// With true the type writes nothing into the schema, which the null complexType confirms.
		new Namespaces().getTypeWithJavaClass( Throwable.class ).writeSchema( schema, true );
		assertNull( schema.getElement( "complexType" ) );
		// The same schema element is reused; only this second call adds the complexType.
		new Namespaces().getTypeWithJavaClass( Throwable.class ).writeSchema( schema, false );

		Element complexType = schema.getElement( "complexType" );
		assertEquals( "throwable", complexType.getAttributeValue( "name" ) );
		Element message = complexType.getElement( "all" ).getElement( "element" );
		assertEquals( "detailMessage", message.getAttributeValue( "name" ) );
		assertEquals( "xsd:string", message.getAttributeValue( "type" ) );
		// The all group holds three elements, with detailMessage first.
		assertEquals( 3, complexType.getElement( "all" ).getElements( "element" ).size() );
	}
}
