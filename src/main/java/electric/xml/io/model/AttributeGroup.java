/*
 * Expands a reference to a named attribute group into the SchemaAttribute entries of its
 * definition, attached to the referring complexType. It is not an IModel but offers the same
 * steps: schema binding, Java and schema generation, dependency collection, reading and writing.
 * Each of these walks the attribute array and delegates to every attribute.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/*************************************************************************
* AttributeGroup
*
* Maps to an <xsd:attributeGroup ref="..."> element: the attributes of
* the named group, read for the owning complexType. They are written back
* as attributes of that type.
*************************************************************************/

public class AttributeGroup
{
	/*************************************************************************
	* AttributeGroup
	*************************************************************************/

	public AttributeGroup( ComplexType complexType, Element element ) throws SchemaException
	{
		// Group.getDefinition throws SchemaException when the ref attribute is missing or names no
		// known definition.
		Elements kids = Group.getDefinition( complexType, element ).getElements();
		while ( kids.hasMoreElements() )
		{
			Element child = kids.next();
			// Only attribute children are kept; anything else in the definition, nested group
			// references included, is skipped without error.
			if ( child.getName().equals( "attribute" ) )
				attributes = (SchemaAttribute[] )ArrayUtil.addElement( attributes, new SchemaAttribute( complexType, child ) );
		}
	}

	/*************************************************************************
	* hasAttributes
	*************************************************************************/

	public boolean hasAttributes()
	{
		return attributes.length > 0;
	}

	/*************************************************************************
	* getSchemaAttribute
	*************************************************************************/

	public SchemaAttribute getSchemaAttribute( String name )
	{
		// Linear search; the first attribute of that name wins and an unknown name gives null.
		for ( int i=0; i<attributes.length; i++ )
			if ( attributes[i].getName().equals( name ) )
				return attributes[i];

		return null;
	}

	public void setSchema( Schema schema )
	{
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].setSchema( schema );
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeJava( source );
	}

	public void addDependencies( Vector vector ) throws SchemaException
	{
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].addDependencies( vector );
	}

	public void writeSchema( Element element, boolean includeMapping ) throws SchemaException
	{
		// The attributes are written straight into element rather than as a group reference, so
		// the generated schema repeats them inline.
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeSchema( element, includeMapping );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeObject( writer, object );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].readObject( reader, value );
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private SchemaAttribute[] attributes = new SchemaAttribute[0];
}
