/*
 * Declares how type code pulls values out of one element. It can move to children by name, read
 * them as typed values, as objects or as primitives, and share objects such as attachments by id
 * for as long as the read lasts.
 */
package electric.xml.io;

import electric.util.Value;
import electric.xml.Element;

import java.io.IOException;

/**
 * Reads the value of one element. The type comes from the element's xsi:type when it has one,
 * else from the type or class asked for.
 */
public interface IReader
{
	Element getElement();

	/**
	 * @return a reader of the first child with that name, or null if there is none
	 */
	IReader getReader( String name );

	/**
	 * @return readers of all the children, in order
	 */
	IReader[] getReaders();

	/**
	 * @return readers of the children with that name, in order
	 */
	IReader[] getReaders( String name );

	/**
	 * @return the value of this element, read as type unless xsi:type names another; a
	 * reference to a value elsewhere is resolved
	 */
	Value readValue( Type type ) throws IOException;

	/**
	 * @return the value of the first child with that name, or null if there is none
	 */
	Object readObject( String name ) throws IOException;

	/**
	 * @return the value of this element, of the type its xsi:type names
	 */
	Object readObject() throws IOException;

	/**
	 * Reads this element as type; the type given here is the one readValue names.
	 */
	Object readObject( Type type ) throws IOException;

	Object readObject( String name, Class javaClass ) throws IOException;

	/**
	 * The text content of this element.
	 */
	String readText() throws IOException;

	/**
	 * The content of this element read as a short.
	 */
	short readShort() throws IOException;

	/**
	 * Keeps object under id for getObject, for example an attachment under its content id.
	 */
	void addObject( String id, Object object );

	/**
	 * @return the object kept under id, or null
	 */
	Object getObject( String id );
}
