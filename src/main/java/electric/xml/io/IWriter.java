/*
 * Declares how type code builds one element. It can set attributes and xsi:type on the element,
 * add a typed child through each writeObject overload, add ready-made elements, and write text or
 * primitive content. The overloads differ only in how the child's declared type is chosen: from
 * the runtime class, from a Java class, or from a given Type.
 */
package electric.xml.io;

import electric.xml.Element;

import java.io.IOException;

/**
 * Writes the value of one element: its attributes and content, and a child element per
 * writeObject.
 */
public interface IWriter
{
	/**
	 * The element this writer is filling.
	 */
	Element getElement();

	/**
	 * Sets an attribute of this element; prefix may be null.
	 */
	void writeAttribute( String prefix, String name, String value ) throws IOException;

	/**
	 * Writes value as a child with that name, typed by its runtime class; xsi:type names the type.
	 */
	void writeObject( String name, Object value ) throws IOException;

	/**
	 * Writes value as a child with that name, declared as the type that javaClass maps to.
	 */
	void writeObject( String name, Object value, Class javaClass ) throws IOException;

	/**
	 * Writes value as a child with that name, declared as type, with no prefix.
	 */
	void writeObject( String name, Object value, Type type ) throws IOException;

	/**
	 * Writes value as a child prefix:name (prefix may be null) declared as type; xsi:nil for null.
	 */
	void writeObject( String prefix, String name, Object value, Type type ) throws IOException;

	/**
	 * Appends element as a child, as it is.
	 */
	void writeElement( Element element ) throws IOException;

	/**
	 * @return a writer of a new child with that name
	 */
	IWriter writeElement( String name ) throws IOException;

	/**
	 * Names type on this element as its xsi:type.
	 */
	void writeType( Type type ) throws IOException;

	/**
	 * Sets the text content of this element.
	 */
	void writeText( String text ) throws IOException;

	/**
	 * Writes a short as the content of this element.
	 */
	void writeShort( short value ) throws IOException;
}
