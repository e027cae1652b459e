/*
 * Checks that an Exception maps to an ExceptionType. Read without a holder, it comes back as a
 * plain Exception with its message. Given a Value that already holds an object, readObject fills
 * that object in place. The schema is an extension of the throwable type in the same namespace,
 * and the type names the Throwable type among its dependencies.
 */
package electric.xml.io.exceptions;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import java.io.IOException;
import java.util.Vector;

import static org.junit.Assert.*;

public class ExceptionTypeTest
{
	@Test
	public void exceptionReadsBackAsExceptionWithMessageOrFillsTheObjectAValueHolds() throws Exception
	{
		Namespaces namespaces = new Namespaces();
		Type type = namespaces.getTypeWithJavaClass( Exception.class );
		assertTrue( type instanceof ExceptionType );
		Element root = new Element( null, "values", null );
		new LiteralWriter( root, namespaces ).writeObject( "fault", new Exception( "no stock" ), Exception.class );

		// A fresh Namespaces shows the reader needs only the declared class, not the writer's
		// state.
		Object read = new LiteralReader( root, new Namespaces() ).readObject( "fault", Exception.class );
		// The class is exactly Exception, not a subclass or Throwable.
		assertEquals( Exception.class, read.getClass() );
		assertEquals( "no stock", ((Exception)read).getMessage() );
		Value value = new Value();
		IOException held = new IOException();
		value.setObject( held );
		// The value already holds an IOException, so readObject reads into that object rather than
		// making a new one.
		type.readObject( new LiteralReader( root.getElement( "fault" ), namespaces ), value );
		// The held object stays in the Value and now carries the written message.
		assertSame( held, value.getObject() );
		assertEquals( "no stock", held.getMessage() );
	}

	@Test
	public void schemaExtendsThrowableAndDependsOnIt() throws Exception
	{
		Namespaces namespaces = new Namespaces();
		Type type = namespaces.getTypeWithJavaClass( Exception.class );
		Element schema = new Element( "xsd", "schema", "http://www.w3.org/2001/XMLSchema" );
		type.writeSchema( schema, false );

		Element complexType = schema.getElement( "complexType" );
		Element extension = complexType.getElement( "complexContent" ).getElement( "extension" );
		// The base resolves to the "throwable" type in this type's own namespace.
		assertEquals( type.getNamespace() + ":throwable", extension.getQName( extension.getAttributeValue( "base" ) ) );
		Vector dependencies = new Vector();
		// addDependencies appends to the given Vector; the Throwable type must be among the
		// entries.
		type.addDependencies( dependencies );
		assertTrue( dependencies.contains( namespaces.getTypeWithJavaClass( Throwable.class ) ) );
	}
}
