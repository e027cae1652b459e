/*
 * Stores an Element as XML bytes. writeSchema declares a complexType with one byte[] child named
 * "element". writeObject serializes a copy of the element, as a document's root, into that child.
 * readObject parses the bytes back and takes the document's first element.
 */
package electric.xml.io.documents;

import electric.util.Value;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * The base64 form of an Element: the bytes of a document holding a copy of the element are
 * carried under the name "element", as DocumentType carries a document's, and parsed back.
 */
public class ElementType extends Type
{
	public void writeSchema( Element parent ) throws SchemaException
	{
		String prefix = getXSDPrefix( parent );
		Element complexType = parent.addElement( prefix, "complexType" );
		complexType.setAttribute( "name", getName() );
		Element el = complexType.addElement( prefix, "sequence" ).addElement( prefix, "element" );
		el.setAttribute( "name", "element" );
		// typed as the schema name byte[] maps to, matching what writeObject emits
		el.setAttribute( "type", getName( el, byte[].class ) );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Document document = new Document();
		// Copying leaves the caller's element in its own tree; the copy replaces the new empty
		// root. A non-Element object throws ClassCastException.
		document.newRoot().replaceWith( new Element( (Element)object ) );
		writer.writeObject( "element", document.getBytes() );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		try
		{
			byte[] bytes = (byte[])reader.readObject( "element" );
			// The first element of the parsed document is its root, so the element comes back as a
			// new copy.
			value.setObject( new Document( bytes ).getElements().next() );
		}
		catch( ParseException e )
		{
			throw new IOException( e.toString() );
		}
	}
}
