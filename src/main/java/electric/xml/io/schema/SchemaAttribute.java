/*
 * Maps one field of an object to an XML attribute, reusing element-based type code for the text
 * conversion. Writing renders the value into a scratch element and copies that element's text into
 * the attribute. Reading copies the attribute text into a scratch element and parses it back with
 * the type.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * An xsd:attribute of a complexType: a field of the object written as an attribute. Its simple
 * type turns the value to text and back (anySimpleType, read as a string, when none is given).
 */
public class SchemaAttribute extends SchemaEntry
{
	public SchemaAttribute( ComplexType owner, Element element )
	{
		this.schema = owner.getSchema();
		this.name = element.getAttributeValue( "name" );
		String typeName = element.getAttributeValue( "type" );
		// Without a type attribute the attribute is typed string in the default schema namespace.
		typeQName = typeName == null ? SchemaProperties.getDefaultSchema() + ":string" : element.getQName( typeName );
	}

	public void writeSchema( Element parent, boolean includeMapping ) throws SchemaException
	{
		Element attribute = parent.addElement( Type.getXSDPrefix( parent ), "attribute" );
		attribute.setAttribute( "name", name );
		attribute.setAttribute( "type", getType().getName( attribute ) );
	}

	/**
	 * Writes the value in object, unless null, as the text its type writes.
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Object value = getAccessor().getValue( object );
		if ( value == null )
			return;

		// The detached element only collects what the type writes, and only its text string
		// reaches the attribute; a null field writes no attribute.
		LiteralWriter text = new LiteralWriter( new Element(), schema.getNamespaces() );
		getType().writeObject( text, value );
		writer.writeAttribute( null, name, text.getElement().getTextString() );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// A missing attribute leaves the field as it was.
		String text = reader.getElement().getAttributeValue( name );
		if ( text == null )
			return;

		LiteralWriter writer = new LiteralWriter( new Element(), schema.getNamespaces() );
		writer.writeText( text );
		Value attribute = new Value();
		// The scratch reader has its own empty id table, so a type that looks ids up finds nothing
		// here.
		getType().readObject( new LiteralReader( writer.getElement(), schema.getNamespaces() ), attribute );
		getAccessor().setValue( value, attribute.getObject() );
	}
}
