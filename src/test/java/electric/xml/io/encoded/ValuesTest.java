/*
 * Reads back, for both SOAP 1.1 and 1.2, a body written by the encoded writer. A Throwable written
 * twice must come back as one object with its cause, a short keeps its sign, and an Exception, a
 * Document and an Element come back through their own types. A reference to an id that nothing
 * carries raises IOException with a fixed message.
 */
package electric.xml.io.encoded;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;

public class ValuesTest
{
	@Test
	public void encodedValuesReadBackAndASharedObjectComesBackOnce() throws Exception
	{
		// The loop runs twice, with soap12 0 and then 1, so every check below covers both encoding
		// forms.
		for ( int soap12 = 0; soap12 < 2; soap12++ )
		{
			Document document = new Document();
			Element body = document.newRoot();
			// The root is renamed Body with no namespace so both runs share one reading path.
			body.setName( null, "Body" );
			EncodedWriter writer = new EncodedWriter( body, new Namespaces(), soap12 == 1 );
			Throwable shared = new Throwable( "outer", new Throwable( "inner" ) );
			writer.writeObject( "first", shared, Throwable.class );
			writer.writeObject( "second", shared, Throwable.class );
			writer.writeObject( "count", new Short( (short)-3 ), short.class );
			writer.writeObject( "fault", new Exception( "no stock" ), Exception.class );
			writer.writeObject( "doc", new Document( "<order id=\"7\"/>".getBytes( "UTF-8" ) ), Document.class );
			writer.writeObject( "element", new Element( null, "note", null ), Element.class );

			// The document is re-parsed from its bytes, so the reader sees only serialized text
			// and no object from the writer.
			EncodedReader reader = new EncodedReader( new Document( document.getBytes() ).getElements().next(), new Namespaces() );
			// read before the element with the id: a forward reference
			Throwable second = (Throwable)reader.readObject( "second", Throwable.class );
			// The same instance must come back for both names, so sharing survives the round trip
			// in either direction of lookup.
			assertSame( second, reader.readObject( "first", Throwable.class ) );
			assertEquals( "outer", second.getMessage() );
			assertEquals( "inner", second.getCause().getMessage() );
			// -3 checks that a negative short keeps its sign.
			assertEquals( new Short( (short)-3 ), reader.readObject( "count", short.class ) );
			assertEquals( "no stock", ((Exception)reader.readObject( "fault", Exception.class )).getMessage() );
			assertEquals( "7", ((Element)((Document)reader.readObject( "doc", Document.class )).getElements().next()).getAttributeValue( "id" ) );
			assertEquals( "note", ((Element)reader.readObject( "element", Element.class )).getName() );
		}
	}

	@Test
	public void unknownIdReferenceFails() throws Exception
	{
		// #id9 has no element with that id; the id0 element shows that a non-matching id is not
		// taken instead.
		Element body = new Document( "<Body><first href=\"#id9\"/><other id=\"id0\"/></Body>".getBytes( "UTF-8" ) ).getElements().next();
		try
		{
			new EncodedReader( body, new Namespaces() ).readObject( "first", Throwable.class );
			fail();
		}
		catch( IOException e )
		{
			assertEquals( "no element with id id9", e.getMessage() );
		}
	}
}
