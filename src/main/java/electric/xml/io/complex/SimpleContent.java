/*
 * Holds the content model of a complexType with simple content. The constructor parses the
 * extension once, keeping the base as a full QName and the attribute declarations in document
 * order. The base Type is looked up lazily through the owning type's namespaces and then cached.
 * Reading, writing and code generation treat the text as the base type's value in the object's
 * "value" field, hand each attribute to its SchemaAttribute, and always handle the base first.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.model.IModel;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/*************************************************************************
* SimpleContent
*
* Maps to an <xsd:simpleContent><xsd:extension base="..."> element: the
* text of a simple base type, held in the field "value", with attributes
*************************************************************************/

public class SimpleContent implements IModel
{
	/*************************************************************************
	* SimpleContent
	*************************************************************************/

	public SimpleContent( ComplexType complexType, Element element ) throws SchemaException
	{
		this.complexType = complexType;
		Element extension = element.getElement( "extension" );
		// Only an extension with a base is handled; a restriction or a base-less extension throws.
		if ( extension == null || extension.getAttributeValue( "base" ) == null )
			throw new SchemaException( "<simpleContent> in type " + complexType.getQName() + " must currently be followed by <extension> with a base attribute" );

		// The base's prefix is expanded here, where the extension's own prefix declarations are in
		// scope.
		baseQName = extension.getQName( extension.getAttributeValue( "base" ) );
		Elements kids = extension.getElements();
		// Children other than attribute and annotation, such as anyAttribute, throw; attributes
		// are appended in document order.
		while ( kids.hasMoreElements() )
		{
			Element child = kids.next();
			if ( child.getName().equals( "attribute" ) )
				attributes = (SchemaAttribute[] )ArrayUtil.addElement( attributes, new SchemaAttribute( complexType, child ) );
			else if ( !child.getName().equals( "annotation" ) )
				throw new SchemaException( "<extension> in type " + complexType.getQName() + " must currently be followed by <annotation> or <attribute>" );
		}
	}

	/*************************************************************************
	* getBaseType
	*************************************************************************/

	public synchronized Type getBaseType() throws SchemaException
	{
		// A failed lookup throws and leaves baseType null, so the next call retries. Synchronized
		// so concurrent callers do not race on the cache.
		if ( baseType == null )
			baseType = complexType.getNamespaces().getTypeWithQName( baseQName );

		return baseType;
	}

	/**
	 * The base type is not updated; only the attribute declarations get the schema.
	 */
	public void setSchema( Schema schema )
	{
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].setSchema( schema );
	}

	/**
	 * Simple content has no child elements, so no name ever matches.
	 */
	public SchemaElement getSchemaElement( String name )
	{
		return null;
	}

	/**
	 * Linear search in which the first attribute with the name wins; null when none matches.
	 */
	public SchemaAttribute getSchemaAttribute( String name )
	{
		for ( int i=0; i<attributes.length; i++ )
			if ( attributes[i].getName().equals( name ) )
				return attributes[i];

		return null;
	}

	/**
	 * Runs the lazy lookup so an unknown base fails now rather than on the first read or write.
	 */
	public void forceResolution() throws SchemaException
	{
		getBaseType();
	}

	/*************************************************************************
	* writeJava
	*************************************************************************/

	public void writeJava( JavaSource source ) throws SchemaException
	{
		// The field is named "value" so that VALUE finds it on the generated class; its type is
		// the base type's Java name.
		source.addField( "public " + getBaseType().getJavaName() + " value;" );
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeJava( source );
	}

	public void addDependencies( Vector vector ) throws SchemaException
	{
		vector.addElement( getBaseType() );
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].addDependencies( vector );
	}

	/*************************************************************************
	* writeSchema
	*************************************************************************/

	public void writeSchema( Element element, boolean includeMapping ) throws SchemaException
	{
		String prefix = Type.getXSDPrefix( element );
		Element extension = element.addElement( prefix, "simpleContent" ).addElement( prefix, "extension" );
		// getName(extension) writes the base name as it must appear in that element's scope.
		extension.setAttribute( "base", getBaseType().getName( extension ) );
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeSchema( extension, includeMapping );
	}

	/*************************************************************************
	* writeObject
	*************************************************************************/

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// Content is written first, then the attributes, each taken from the same object.
		getBaseType().writeObject( writer, VALUE.getValue( object ) );
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeObject( writer, object );
	}

	/*************************************************************************
	* readObject
	*************************************************************************/

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// The base type reads the text into a separate Value, whose object is then set on the
		// "value" field through VALUE; the attributes read into the same value.
		Value text = new Value();
		getBaseType().readObject( reader, text );
		VALUE.setValue( value, text.getObject() );
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].readObject( reader, value );
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private static final FieldAccessor VALUE = new FieldAccessor( "value" );

	private ComplexType complexType;
	private String baseQName;
	private Type baseType;
	/**
	 * Starts empty rather than null, so the loops run zero times for a type without attributes.
	 */
	private SchemaAttribute[] attributes = new SchemaAttribute[0];
}
