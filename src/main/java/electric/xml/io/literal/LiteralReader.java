/*
 * Reads values out of an XML element tree in the literal style, one reader per element. Each
 * reader hands out child readers for named or all child elements, and it turns its element into a
 * Value through a Type, honouring xsi:nil and xsi:type. Child readers are made only through
 * newReader and share the parent's Namespaces and one id-to-object table, so an object added while
 * reading one part of the document can be found from any other part.
 */
package electric.xml.io.literal;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads values written by LiteralWriter. The SOAP-encoded reader extends it.
 */
public class LiteralReader implements IReader
{
	protected Element element;
	protected Namespaces namespaces;
	/**
	 * Shared with the readers of the children.
	 */
	private Hashtable objects;

	/**
	 * A reader of element (and its children), with the types of namespaces.
	 */
	public LiteralReader( Element element, Namespaces namespaces )
	{
		this( element, namespaces, new Hashtable() );
	}

	private LiteralReader( Element element, Namespaces namespaces, Hashtable objects )
	{
		this.element = element;
		this.namespaces = namespaces;
		this.objects = objects;
	}

	/**
	 * A reader of child sharing the state of parent.
	 */
	protected LiteralReader( Element child, LiteralReader parent )
	{
		this( child, parent.namespaces, parent.objects );
	}

	/**
	 * @return a reader of the child element, sharing this reader's state
	 */
	protected LiteralReader newReader( Element child )
	{
		// Every child reader comes from here, so a subclass overriding this gets children of its
		// own kind.
		return new LiteralReader( child, this );
	}

	public Element getElement()
	{
		return element;
	}

	public IReader getReader( String name )
	{
		Element child = element.getElement( name );
		// A missing child gives null rather than an empty reader.
		return child == null ? null : newReader( child );
	}

	public IReader[] getReaders()
	{
		return getReaders( element.getElements() );
	}

	public IReader[] getReaders( String name )
	{
		return getReaders( element.getElements( name ) );
	}

	private IReader[] getReaders( Elements children )
	{
		// The array is sized from size() and then filled by next(), which relies on the Elements
		// being at its start; no matching children gives an empty array.
		IReader[] readers = new IReader[ children.size() ];
		for ( int i = 0; i < readers.length; i++ )
		{
			readers[ i ] = newReader( children.next() );
		}
		return readers;
	}

	public Value readValue( Type type ) throws IOException
	{
		Value value = new Value();
		readValue( type, value );
		return value;
	}

	/**
	 * Reads this element into value: nothing for xsi:nil, else as the type its xsi:type names,
	 * or as type.
	 */
	protected void readValue( Type type, Value value ) throws IOException
	{
		// The instance namespace is the configured default schema namespace with -instance
		// appended, so nil and type are looked up under whichever schema version is the default.
		String xsi = SchemaProperties.getDefaultSchema() + "-instance";
		String nil = element.getAttributeValue( xsi, "nil" );
		// Only the boolean forms true and 1 mean nil; then value is left untouched and the type is
		// never consulted.
		if ( "true".equals( nil ) || "1".equals( nil ) )
		{
			return;
		}
		String xsiType = element.getAttributeValue( xsi, "type" );
		if ( xsiType != null )
		{
			// The xsi:type prefix is resolved against the declarations in scope on this element,
			// and the named type replaces the declared one, so a field declared as Object still
			// reads as the type its element announces.
			type = namespaces.getTypeWithQName( element.getQName( xsiType ) );
		}
		type.readObject( this, value );
	}

	public Object readObject( String name ) throws IOException
	{
		return readObject( name, Object.class );
	}

	public Object readObject() throws IOException
	{
		return readObject( namespaces.getTypeWithJavaClass( Object.class ) );
	}

	public Object readObject( Type type ) throws IOException
	{
		return readValue( type ).getObject();
	}

	public Object readObject( String name, Class javaClass ) throws IOException
	{
		Element child = element.getElement( name );
		return child == null ? null : newReader( child ).readValue( namespaces.getTypeWithJavaClass( javaClass ) ).getObject();
	}

	public String readText() throws IOException
	{
		return element.getTextString();
	}

	public short readShort() throws IOException
	{
		// Whitespace is trimmed first; empty or non-numeric text, or a number outside
		// -32768..32767, throws NumberFormatException.
		return Short.parseShort( readText().trim() );
	}

	public void addObject( String id, Object object )
	{
		objects.put( id, object );
	}

	public Object getObject( String id )
	{
		return objects.get( id );
	}
}
