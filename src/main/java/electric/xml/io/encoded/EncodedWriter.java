/*
 * Child writers share the parent's Ids and SOAP version, so ids are unique across the whole
 * written tree and a repeated object is recognized wherever it recurs. The check and the
 * registration happen in writeValue, before the type writes xsi:type and content.
 */
package electric.xml.io.encoded;

import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.ISchemaConstants;

import java.io.IOException;

/**
 * Writes values in the SOAP encoding: every value names its type in xsi:type, and an object
 * of a multi-reference type that is written again is not written twice but referred to by
 * its id. In SOAP 1.1 the object's element moves under the root (the Body) and each place
 * refers to it with href="#idN"; in SOAP 1.2 it stays where it was first written, with an
 * id, and the later places refer to it with ref.
 */
public class EncodedWriter extends LiteralWriter implements ISchemaConstants
{
	private Ids ids;
	private boolean soap12;

	/**
	 * A writer of children of root.
	 * @param soap12 true for the SOAP 1.2 encoding, false for SOAP 1.1
	 */
	public EncodedWriter( Element root, Namespaces namespaces, boolean soap12 )
	{
		super( root, namespaces );
		this.soap12 = soap12;
		// Only SOAP 1.1 gives Ids the root, where moved elements go.
		this.ids = new Ids( soap12 ? null : root, soap12 );
		// Declared only when "soapenc" on the root does not already resolve to the SOAP 1.2
		// namespace.
		if ( soap12 && !root.getQName( "soapenc:id" ).equals( SOAP12_ENCODING + ":id" ) )
		{
			// Ids writes the id under the prefix "soapenc"
			root.setAttribute( "xmlns:soapenc", SOAP12_ENCODING );
		}
	}

	private EncodedWriter( Element element, EncodedWriter parent )
	{
		super( element, parent.namespaces );
		this.soap12 = parent.soap12;
		this.ids = parent.ids;
	}

	protected LiteralWriter newWriter( Element child )
	{
		return new EncodedWriter( child, this );
	}

	protected void writeValue( Object value, Type declared, Type type ) throws IOException
	{
		if ( type.isMultiReference() )
		{
			// An object already seen gets only the reference attribute, with no xsi:type and no
			// content; id 2 gives ref="id2" or href="#id2".
			Object id = ids.getId( value );
			if ( id != null )
			{
				if ( soap12 )
				{
					writeAttribute( element.getPrefix( SOAP12_ENCODING, "soapenc" ), "ref", "id" + id );
				}
				else
				{
					writeAttribute( null, "href", "#id" + id );
				}
				return;
			}
			// Registered before its content is written, so an object reachable from itself is
			// written as a reference the second time.
			ids.newId( value, element );
		}
		type.writeType( this );
		type.writeObject( this, value );
	}
}
