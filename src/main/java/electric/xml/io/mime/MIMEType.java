/*
 * Writes an attachment as an element that carries only an href to its content id, and reads it
 * back by looking that href up in the reader's id table.
 */
package electric.xml.io.mime;

import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * The type of an attachment (MIMEData). The attachment travels outside the XML; its element
 * refers to it by href="cid:<content id>", and reading looks that up among the objects added
 * to the reader (IReader.addObject).
 */
public class MIMEType extends Type
{
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		writer.writeAttribute( null, "href", "cid:" + ((MIMEData)object).getContentId() );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// The whole href value, cid: prefix included, is the lookup key, so attachments must be
		// added to the reader in that form; an unknown id sets the object to null.
		value.setObject( reader.getObject( reader.getElement().getAttributeValue( "href" ) ) );
	}
}
