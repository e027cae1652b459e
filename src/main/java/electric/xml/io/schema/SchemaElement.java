/*
 * Describes one schema element: its name, type, occurrence limits, nillability and whether it is
 * qualified. It can be built directly, found by namespace as a top-level element, or parsed from a
 * declaration. writeSchema turns it back into an xsd:element, and writeObject and readObject move
 * the matching field of an object to and from a child element.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * An xsd:element: a named value of a type, local to a type or at the top of a schema.
 */
public class SchemaElement extends SchemaEntry
{
	/**
	 * Both limits default to 1, as in XML Schema, so writeSchema writes them only when they
	 * differ.
	 */
	private int minOccurs = 1;
	private int maxOccurs = 1;
	private boolean nillable;
	private boolean qualify;
	private boolean useAnonymous;

	public SchemaElement( Schema schema, String name, Type type )
	{
		this.schema = schema;
		this.name = name;
		this.type = type;
	}

	/**
	 * A top-level element of the schema of namespace.
	 */
	public SchemaElement( Namespaces namespaces, String namespace, String name, Type type )
	{
		this( namespaces.findSchema( namespace ), name, type );
	}

	/**
	 * An element read from its declaration inside the definition of parent; with no type
	 * attribute, its type is anyType.
	 */
	public SchemaElement( Type parent, Element element ) throws SchemaException
	{
		this.schema = parent.getSchema();
		this.name = element.getAttributeValue( "name" );
		String typeName = element.getAttributeValue( "type" );
		// Without a type attribute the element is typed anyType in the default schema namespace;
		// otherwise the prefix is resolved in scope on the declaration.
		typeQName = typeName == null ? SchemaProperties.getDefaultSchema() + ":anyType" : element.getQName( typeName );

		String occurs = element.getAttributeValue( "minOccurs" );
		// Non-numeric limits throw NumberFormatException; e.g. maxOccurs="unbounded" becomes
		// Integer.MAX_VALUE, maxOccurs="3" becomes 3, and an absent minOccurs stays 1.
		minOccurs = occurs == null ? 1 : Integer.parseInt( occurs );
		occurs = element.getAttributeValue( "maxOccurs" );
		maxOccurs = occurs == null ? 1 : occurs.equals( "unbounded" ) ? Integer.MAX_VALUE : Integer.parseInt( occurs );
		// Only the exact text true makes the element nillable; 1 is not accepted here.
		nillable = "true".equals( element.getAttributeValue( "nillable" ) );
	}

	public void setNillable( boolean nillable )
	{
		this.nillable = nillable;
	}

	public void setMinOccurs( int minOccurs )
	{
		this.minOccurs = minOccurs;
	}

	public int getMinOccurs()
	{
		return minOccurs;
	}

	/**
	 * @param maxOccurs Integer.MAX_VALUE for unbounded
	 */
	public void setMaxOccurs( int maxOccurs )
	{
		this.maxOccurs = maxOccurs;
	}

	/**
	 * A qualified element is written in the namespace of its schema.
	 */
	public void setQualify( boolean qualify )
	{
		this.qualify = qualify;
	}

	public boolean isQualify()
	{
		return qualify;
	}

	/**
	 * The type is then written inside the element rather than referred to by name.
	 */
	public void setUseAnonymous( boolean useAnonymous )
	{
		this.useAnonymous = useAnonymous;
	}

	public void writeSchema( Element parent ) throws SchemaException
	{
		Element element = parent.addElement( Type.getXSDPrefix( parent ), "element" );
		element.setAttribute( "name", name );
		// An anonymous type is written inline inside the element, otherwise referred to by its
		// name as seen from this element.
		if ( useAnonymous || getType().isAnonymous() )
			getType().writeSchema( element );
		else
			element.setAttribute( "type", getType().getName( element ) );

		if ( minOccurs != 1 )
			element.setAttribute( "minOccurs", String.valueOf( minOccurs ) );

		// Integer.MAX_VALUE is written back as unbounded, so a parsed unbounded round-trips
		// unchanged.
		if ( maxOccurs != 1 )
			element.setAttribute( "maxOccurs", maxOccurs == Integer.MAX_VALUE ? "unbounded" : String.valueOf( maxOccurs ) );

		if ( nillable )
			element.setAttribute( "nillable", "true" );
	}

	/**
	 * Writes this element's value in object as a child of the writer's element; a null value
	 * is left out when the element is optional.
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Object value = getAccessor().getValue( object );
		// A null is dropped only for optional elements; with minOccurs 1 it is passed on, and the
		// literal writer then emits the element with xsi:nil="true".
		if ( value == null && minOccurs == 0 )
			return;

		// Qualified elements get a prefix bound to the schema's target namespace, with ns offered
		// as the preferred one; unqualified ones get no prefix.
		String prefix = qualify ? writer.getElement().getPrefix( schema.getTargetNamespace(), "ns" ) : null;
		writer.writeObject( prefix, name, value, getType() );
	}

	/**
	 * Reads the child of this element's name, if there is one, into the object held by value.
	 */
	public void readObject( IReader reader, Value value ) throws IOException
	{
		IReader child = reader.getReader( name );
		// An absent child leaves the field unchanged; the declared type is only a default that an
		// xsi:type on the child overrides, and xsi:nil leaves the new Value unset.
		if ( child != null )
			getAccessor().setValue( value, child.readValue( getType() ).getObject() );
	}
}
