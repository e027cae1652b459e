/*
 * Contract shared by the content models of a complexType. One object binds its entries to a
 * schema, looks up elements and attributes by name, emits schema and Java source, collects
 * dependencies, and reads and writes object values. The implementations shown delegate each of
 * these calls to their element or attribute entries.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/*************************************************************************
* IModel
*
* The content model of a complexType: all, choice, group, sequence,
* complexContent or simpleContent
*************************************************************************/

public interface IModel
{
	/**
	 * Binds every entry of the model to schema.
	 */
	void setSchema( Schema schema );

	/*************************************************************************
	* getSchemaElement
	*
	* @return the element of the given name, or null
	*************************************************************************/

	SchemaElement getSchemaElement( String name ) throws SchemaException;

	/*************************************************************************
	* getSchemaAttribute
	*
	* @return the attribute of the given name, or null
	*************************************************************************/

	SchemaAttribute getSchemaAttribute( String name ) throws SchemaException;

	void writeJava( JavaSource source ) throws SchemaException;

	void addDependencies( Vector vector ) throws SchemaException;

	void writeSchema( Element element, boolean includeMapping ) throws SchemaException;

	/**
	 * Writes the model's part of object as content of the writer's element.
	 */
	void writeObject( IWriter writer, Object object ) throws IOException;

	/**
	 * Fills the object held by value from the reader's element; in the implementations shown,
	 * absent entries leave their fields unchanged.
	 */
	void readObject( IReader reader, Value value ) throws IOException;

	/*************************************************************************
	* forceResolution
	*
	* Resolves every type now, so schema errors show
	*************************************************************************/

	void forceResolution() throws SchemaException;
}
