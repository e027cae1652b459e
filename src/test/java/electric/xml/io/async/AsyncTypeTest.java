/*
 * Checks that Async maps to AsyncType, which writes nothing for the argument and reads back no
 * value.
 */
package electric.xml.io.async;

import electric.util.Value;
import electric.util.async.Async;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import static org.junit.Assert.*;

public class AsyncTypeTest
{
	@Test
	public void asyncParameterWritesAndReadsNothing() throws Exception
	{
		Namespaces namespaces = new Namespaces();
		Type type = namespaces.getTypeWithJavaClass( Async.class );
		assertTrue( type instanceof AsyncType );
		Element element = new Element( null, "callback", null );
		type.writeObject( new LiteralWriter( element, namespaces ), new Async() );
		// Neither child elements nor text are produced for the Async argument.
		assertFalse( element.getElements().hasMoreElements() );
		assertEquals( "", element.getTextString() );

		Value value = new Value();
		type.readObject( new LiteralReader( element, namespaces ), value );
		// Reading from the empty element leaves the holder's object null.
		assertNull( value.getObject() );
	}
}
