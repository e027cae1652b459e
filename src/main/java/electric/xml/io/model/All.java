/*
 * Models an element-only group as a flat array of SchemaElement entries, built either by parsing a
 * schema group element or from the public fields of a Java class. Schema writing, Java generation,
 * dependency collection, type resolution, reading and writing all walk that array in order and
 * delegate to each element. Choice and Sequence reuse all of it and change only the group name
 * written to the schema and, for Choice, which elements are written.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/*************************************************************************
* All
*
* Maps to an <xsd:all> element: the elements of a complexType, one per
* field of its Java class
*************************************************************************/

public class All implements IModel
{
	/*************************************************************************
	* All
	*************************************************************************/

	public All( ComplexType complexType )
	{
		this.complexType = complexType;
	}

	/*************************************************************************
	* All
	*
	* @param Element - the <xsd:all>, <xsd:sequence> or <xsd:choice> element
	*************************************************************************/

	public All( ComplexType complexType, Element element ) throws SchemaException
	{
		this( complexType );
		Elements kids = element.getElements();
		while ( kids.hasMoreElements() )
		{
			Element child = kids.next();
			// Children are taken in document order; annotations are skipped, and any other child,
			// such as a nested sequence, stops parsing with a SchemaException.
			if ( child.getName().equals( "element" ) )
				addElement( new SchemaElement( complexType, child ) );
			else if ( !child.getName().equals( "annotation" ) )
				throw new SchemaException( "<" + element.getName() + "> in type " + complexType.getQName() + " must currently contain only <annotation> and <element>" );
		}
	}

	/*************************************************************************
	* setElements
	*
	* One element per public instance field the class itself declares;
	* inherited fields belong to the base type
	*************************************************************************/

	public void setElements( Class javaClass ) throws SchemaException
	{
		// The Java platform does not specify the order getDeclaredFields returns, so the element
		// order produced here follows the runtime's.
		Field[] fields = javaClass.getDeclaredFields();
		for ( int i=0; i<fields.length; i++ )
		{
			int modifiers = fields[i].getModifiers();
			// Only public, non-static, non-transient fields become elements; e.g. public int count
			// does, while public static int MAX and private String name do not.
			if ( !Modifier.isPublic( modifiers ) || Modifier.isStatic( modifiers ) || Modifier.isTransient( modifiers ) )
				continue;

			Class fieldClass = fields[i].getType();
			// complexType.getType maps the field's Java class to its schema type, and every
			// element is built in the owning type's schema.
			SchemaElement element = new SchemaElement( complexType.getSchema(), fields[i].getName(), complexType.getType( fieldClass ) );
			// A primitive field can never hold null, so only reference fields are nillable: int
			// gives false, Integer gives true.
			element.setNillable( !fieldClass.isPrimitive() );
			addElement( element );
		}
	}

	/*************************************************************************
	* addElement
	*************************************************************************/

	public void addElement( SchemaElement element )
	{
		// An array can't grow, so the field is replaced by a longer one with element appended;
		// duplicate names are not checked.
		elements = (SchemaElement[] )ArrayUtil.addElement( elements, element );
	}

	/*************************************************************************
	* getSchemaElement
	*************************************************************************/

	public SchemaElement getSchemaElement( String name )
	{
		// Linear search; with duplicate names the earliest added wins, and an unknown name gives
		// null.
		for ( int i=0; i<elements.length; i++ )
			if ( elements[i].getName().equals( name ) )
				return elements[i];

		return null;
	}

	/*************************************************************************
	* getSchemaAttribute
	*
	* A model group holds no attributes
	*************************************************************************/

	public SchemaAttribute getSchemaAttribute( String name )
	{
		return null;
	}

	/*************************************************************************
	* setSchema
	*************************************************************************/

	public void setSchema( Schema schema )
	{
		for ( int i=0; i<elements.length; i++ )
			elements[i].setSchema( schema );
	}

	/*************************************************************************
	* forceResolution
	*************************************************************************/

	public void forceResolution() throws SchemaException
	{
		// getType is called only for the resolution it forces, so an unresolvable type reports its
		// SchemaException now rather than during later reading or writing.
		for ( int i=0; i<elements.length; i++ )
			elements[i].getType();
	}

	/*************************************************************************
	* writeJava
	*************************************************************************/

	public void writeJava( JavaSource source ) throws SchemaException
	{
		for ( int i=0; i<elements.length; i++ )
			elements[i].writeJava( source );
	}

	/*************************************************************************
	* addDependencies
	*************************************************************************/

	public void addDependencies( Vector vector ) throws SchemaException
	{
		for ( int i=0; i<elements.length; i++ )
			elements[i].addDependencies( vector );
	}

	/*************************************************************************
	* writeSchema
	*************************************************************************/

	public void writeSchema( Element element, boolean includeMapping ) throws SchemaException
	{
		// getModelName lets Choice and Sequence reuse this method; the elements go inside the new
		// group element in array order.
		Element model = element.addElement( Type.getXSDPrefix( element ), getModelName() );
		for ( int i=0; i<elements.length; i++ )
			elements[i].writeSchema( model );
	}

	/*************************************************************************
	* writeObject
	*************************************************************************/

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// Elements are written in array order as children of the writer's element.
		for ( int i=0; i<elements.length; i++ )
			elements[i].writeObject( writer, object );
	}

	/*************************************************************************
	* readObject
	*************************************************************************/

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// Each element finds its own child by name, so reading does not depend on the order of
		// children in the document.
		for ( int i=0; i<elements.length; i++ )
			elements[i].readObject( reader, value );
	}

	//==============================================================
	// PROTECTED
	//==============================================================

	/*************************************************************************
	* getModelName
	*
	* The name of the schema element this model is written as
	*************************************************************************/

	protected String getModelName()
	{
		return "all";
	}

	protected ComplexType complexType;
	/**
	 * Starts empty rather than null, so every loop runs zero times for a model with no elements.
	 */
	protected SchemaElement[] elements = new SchemaElement[0];
}
