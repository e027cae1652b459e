/*
 * Shares one id table and one root across the reader tree: each child reader takes them from its
 * parent. A reference anywhere is therefore resolved under the top element, and one Value is kept
 * per id. A referring element yields that Value, reading its target on first need. An element with
 * an id fills the same Value unless it already holds an object.
 */
package electric.xml.io.encoded;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Reads values written by EncodedWriter. A reference (href="#id" or a SOAP 1.2 ref) gives the
 * value of the element with that id, read when first needed, so one object comes back for
 * all the places that refer to it, even before its element.
 */
public class EncodedReader extends LiteralReader implements ISchemaConstants
{
	private Element root;
	private Values values;

	/**
	 * A reader of root (and its children); ids are looked up under root.
	 */
	public EncodedReader( Element root, Namespaces namespaces )
	{
		super( root, namespaces );
		this.root = root;
		this.values = new Values();
	}

	private EncodedReader( Element element, EncodedReader parent )
	{
		super( element, parent );
		this.root = parent.root;
		this.values = parent.values;
	}

	protected LiteralReader newReader( Element child )
	{
		return new EncodedReader( child, this );
	}

	public Value readValue( Type type ) throws IOException
	{
		String href = element.getAttributeValue( "href" );
		// A SOAP 1.1 href counts only when it starts with '#', so "#id3" gives "id3"; otherwise
		// the SOAP 1.2 ref attribute is used.
		String ref = href != null && href.startsWith( "#" ) ? href.substring( 1 ) : element.getAttributeValue( SOAP12_ENCODING, "ref" );
		if ( ref != null )
		{
			Value value = values.getValue( ref );
			if ( value == null )
			{
				Element target = values.getElementWithId( root, ref );
				if ( target == null )
				{
					throw new IOException( "no element with id " + ref );
				}
				// Registered before its target is read, so a cycle that refers back gets this same
				// Value.
				value = values.newValue( ref );
				new EncodedReader( target, this ).readValue( type, value );
			}
			return value;
		}
		String id = element.getAttributeValue( "id" );
		if ( id == null )
		{
			id = element.getAttributeValue( SOAP12_ENCODING, "id" );
		}
		if ( id == null )
		{
			return super.readValue( type );
		}
		// an element already read through a reference is not read again
		Value value = values.getValue( id );
		// A registered but still empty Value is filled here rather than replaced.
		if ( value == null )
		{
			value = values.newValue( id );
		}
		else if ( value.getObject() != null )
		{
			return value;
		}
		readValue( type, value );
		return value;
	}
}
