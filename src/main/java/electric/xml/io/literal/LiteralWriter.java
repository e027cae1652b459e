/*
 * Builds literal XML from Java values, one child element per writeObject call. The value is then
 * written into that element through a fresh child writer, which adds xsi:type when the runtime
 * type differs from the declared one and xsi:nil when the value is null. Only the Namespaces is
 * passed on to child writers, and newWriter is the hook a subclass overrides so that its children
 * write the same way.
 */
package electric.xml.io.literal;

import electric.xml.Element;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
 * Writes values as literal XML: one element per value, named by xsi:type when the type of the
 * value is not the one declared (always so for an untyped writeObject), and xsi:nil="true"
 * for null. The SOAP-encoded writer extends it.
 */
public class LiteralWriter implements IWriter
{
	protected Element element;
	protected Namespaces namespaces;

	/**
	 * A writer of children of element, with the types of namespaces.
	 */
	public LiteralWriter( Element element, Namespaces namespaces )
	{
		this.element = element;
		this.namespaces = namespaces;
	}

	/**
	 * @return a writer of the child element, sharing this writer's state
	 */
	protected LiteralWriter newWriter( Element child )
	{
		return new LiteralWriter( child, namespaces );
	}

	public Element getElement()
	{
		return element;
	}

	public void writeAttribute( String prefix, String name, String value ) throws IOException
	{
		element.setAttribute( prefix, name, value );
	}

	public void writeObject( String name, Object value ) throws IOException
	{
		writeObject( null, name, value, namespaces.getTypeWithJavaClass( Object.class ) );
	}

	public void writeObject( String name, Object value, Class javaClass ) throws IOException
	{
		writeObject( null, name, value, namespaces.getTypeWithJavaClass( javaClass ) );
	}

	public void writeObject( String name, Object value, Type type ) throws IOException
	{
		writeObject( null, name, value, type );
	}

	public void writeObject( String prefix, String name, Object value, Type type ) throws IOException
	{
		// The child element is added before the null check, so a null still yields an element,
		// carrying xsi:nil="true" instead of content.
		LiteralWriter writer = newWriter( element.addElement( prefix, name ) );
		if ( value == null )
		{
			writer.writeAttribute( writer.getXSIPrefix(), "nil", "true" );
			return;
		}
		writer.writeValue( value, type, type.getRuntimeType( value, namespaces ) );
	}

	/**
	 * Writes value as the content of this writer's element.
	 * @param declared the type the value is declared as
	 * @param type the type of the value itself
	 */
	protected void writeValue( Object value, Type declared, Type type ) throws IOException
	{
		// Types are compared by identity; e.g. a String passed to writeObject(name, value) is
		// declared as the Object type, whose runtime type differs, so xsi:type is written before
		// the content.
		if ( type != declared )
		{
			type.writeType( this );
		}
		type.writeObject( this, value );
	}

	public void writeElement( Element child ) throws IOException
	{
		element.addElement( child );
	}

	public IWriter writeElement( String name ) throws IOException
	{
		// The child element gets no prefix.
		return newWriter( element.addElement( null, name ) );
	}

	public void writeType( Type type ) throws IOException
	{
		writeAttribute( getXSIPrefix(), "type", type.getName( element ) );
	}

	public void writeText( String text ) throws IOException
	{
		element.addText( text );
	}

	public void writeShort( short value ) throws IOException
	{
		writeText( Short.toString( value ) );
	}

	private String getXSIPrefix()
	{
		// Asks the element for a prefix bound to the instance namespace, offering xsi as the
		// preferred one.
		return element.getPrefix( SchemaProperties.getDefaultSchema() + "-instance", "xsi" );
	}
}
