/*
 * Serializes a Document as one child named document holding its bytes, and reads it back by
 * parsing those bytes. writeSchema describes the same shape as a complex type with a single
 * byte-array element, so the writer, the reader and the schema all use the same child name.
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

public class DocumentType extends Type
{
	private static final Class BYTE_ARRAY = byte[].class;
	
	/**
	 * Creates a DocumentType.
	 */
	public DocumentType()
	{
		setInhibit( true );
	}
	
	public void writeSchema( Element parent ) throws SchemaException
	{
		String prefix = getXSDPrefix( parent );
		Element complexType = parent.addElement( prefix, "complexType" );
		complexType.setAttribute( "name", "document" );
		Element sequence = complexType.addElement( prefix, "sequence" );

		Element el = sequence.addElement( prefix, "element" );
		el.setAttribute( "name", "document" );
		// The element's type is whatever name getName resolves for byte[] in this element's
		// context.
		el.setAttribute( "type", getName( el, BYTE_ARRAY ) );
	}

	/**
	 * @see electric.xml.io.Type#writeObject(IWriter, Object)
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Document document = (Document)object;
		writer.writeObject( "document", document.getBytes() );
	}

	/**
	 * @see electric.xml.io.Type#readObject(IReader, Value)
	 */
	public void readObject( IReader reader, Value value ) throws IOException
	{
		try
		{
			byte[] bytes = (byte[])reader.readObject( "document" );
			value.setObject( new Document( bytes ) );
		}
		catch( ParseException e )
		{
			// A ParseException from malformed bytes becomes an IOException that carries only its
			// text, so its stack trace is not kept.
			throw new IOException( e.toString() );
		}
	}
}
