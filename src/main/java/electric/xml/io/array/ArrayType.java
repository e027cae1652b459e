/*
 * Maps a Java array class to a SOAP-encoded array type. A type is built in one of three ways: from
 * a Java class, in which case the component type is resolved at once; from a schema name, in which
 * case nothing about the component is known yet; or from a component QName and a rank, in which
 * case the component is resolved on first use. Writing emits the soapenc:arrayType attribute with
 * the actual length and then one "item" child per member. Reading takes every child element as a
 * member, in order.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An ArrayType acts as a proxy Type for a one-dimensional SOAP 1.1 encoded array: the
 * soapenc:arrayType attribute gives the component type and length, for example "xsd:int[3]",
 * and each member is one child element.
 */

public class ArrayType extends Type {
	/**
	 * The namespace used for soapenc:arrayType, for the soapenc:Array base, and for the schema
	 * import.
	 */
	static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	/**
	 * the qualified name of the component type, resolved through the namespaces when first used
	 */
	protected String componentQName;
	/**
	 * the name of each member element
	 */
	protected String item = "item";
	/**
	 * Cached after the first lookup by componentQName.
	 */
	private Type componentType;
	/**
	 * Number of dimensions declared; only getDimensions reads it.
	 */
	private int rank = 1;

	/**
	 * constructs an array type for the given java array class, named after its component type
	 */

	public ArrayType( Namespaces namespaces, Class javaClass ) throws SchemaException {
		// The component is looked up directly: a subclass may not be ready to answer
		// getComponentType() yet.
		componentType = namespaces.getTypeWithJavaClass( javaClass.getComponentType() );
		// Kept so that getComponentType works the same way as for types read from a schema.
		componentQName = componentType.getQName();
		// An array of built-in schema types is put in the namespace of this library's types.
		String namespace = componentType.getNamespace();
		if( namespace.equals(SchemaProperties.getDefaultSchema()) ){
			namespace = SchemaProperties.getTmeNamespace();
		}
		// For int[], the component's namespace is XML Schema, so the array goes into the library
		// namespace and is named "ArrayOfint".
		setSchema( namespaces.findSchema(namespace) );
		setName( "ArrayOf" + componentType.getName() );
		setJavaClass( javaClass );
	}

	/**
	 * constructs an array type read from a schema
	 */

	public ArrayType( Schema schema, String name ){
		setSchema( schema );
		setName( name );
	}

	/**
	 * constructs an array type of the given rank whose members have the named component type
	 */

	public ArrayType( Namespaces namespaces, String componentQName, String namespace, String name, int dimensions ){
		// The schema is looked up or made through the Namespaces, so namespace selects both the
		// schema and the type's QName.
		this( namespaces.findSchema(namespace), name );
		this.componentQName = componentQName;
		this.rank = dimensions;
	}

	/**
	 * returns the type of the array members
	 */

	public Type getComponentType() throws SchemaException {
		if( componentType == null ){
			// Requires componentQName to be set and the type to already be in a schema, since the
			// lookup goes through getNamespaces().
			componentType = getNamespaces().getTypeWithQName( componentQName );
		}
		return componentType;
	}

	/**
	 * returns the declared size of each rank; -1 marks a size that is not fixed
	 */

	public int[] getDimensions(){
		// Rank 2, for example, gives {-1, -1}.
		int[] dimensions = new int[rank];
		for( int i=0; i<rank; i++ ){
			dimensions[i] = -1;
		}
		return dimensions;
	}

	/**
	 * returns the arrayType value without sizes, for example "xsd:int[]"
	 */

	public String getArrayTypeQName( Element context ) throws SchemaException {
		return getComponentName( context ) + "[]";
	}

	/**
	 * returns the arrayType value of the given array, for example "xsd:int[3]"; without sizes
	 * when include is false
	 */

	public String getArrayTypeQName( Object object, Element context, int[] dimensions, boolean include ) throws IOException {
		// Only the outer length is counted: a three-element int[] gives "xsd:int[3]", and include
		// false or a null array gives "xsd:int[]". The dimensions argument is not read.
		String size = (include && object != null) ? ""+Array.getLength(object) : "";
		return getComponentName( context ) + "[" + size + "]";
	}

	private String getComponentName( Element context ) throws SchemaException {
		Type type = getComponentType();
		// An array of arrays puts the member's own brackets first, for example "xsd:int[][2]".
		if( type instanceof ArrayType ){
			return ((ArrayType)type).getArrayTypeQName( context );
		}
		return type.getName( context );
	}

	protected Class findJavaClass() {
		try {
			// A zero-length instance gives the array class of the component, for example int.class
			// gives int[].class. If the component cannot be resolved, the result is null and
			// getJavaClass falls back to javaName.
			return Array.newInstance( getComponentType().getJavaClass(), 0 ).getClass();
		} catch( SchemaException e ){
			return null;
		}
	}

	/**
	 * for a type read from a schema, the component's java name plus "[]"
	 */

	public String getJavaName() throws SchemaException {
		String javaName = super.getJavaName();
		// Without a set name or class, the name is built from the component: an int component
		// gives "int[]".
		return (javaName != null) ? javaName : getComponentType().getJavaName() + "[]";
	}

	/**
	 * updates the given wsdl with a schema element to represent the array: a restriction of
	 * soapenc:Array whose wsdl:arrayType names the component.
	 */

	public void writeSchema( Element parent ) throws SchemaException {
		String soapPrefix = parent.getPrefix( SOAP_ENCODING, "soapenc" );
		String wsdlPrefix = parent.getPrefix( "http://schemas.xmlsoap.org/wsdl/", "wsdl" );
		String xsdPrefix = Type.getXSDPrefix( parent );

		// The SOAP encoding namespace is always imported. The component's namespace is imported
		// only when it differs from this type's namespace and the component is not written inline.
		SchemaLocations.appendImport( parent, SOAP_ENCODING, null );
		if( !getComponentType().getNamespace().equals(getNamespace()) && !getComponentType().useAnonymous() ){
			SchemaLocations.appendImport( parent, getComponentType().getNamespace(), null );
		}

		Element complexType = parent.addElement( xsdPrefix, "complexType" );
		complexType.setAttribute( "name", getName() );
		Element restriction = complexType.addElement( xsdPrefix, "complexContent" ).addElement( xsdPrefix, "restriction" );
		restriction.setAttribute( "base", soapPrefix+":Array" );
		Element attribute = restriction.addElement( xsdPrefix, "attribute" );
		attribute.setAttribute( "ref", soapPrefix+":arrayType" );
		attribute.setAttribute( wsdlPrefix, "arrayType", getArrayTypeQName(parent) );
	}

	/**
	 * writes the soapenc:arrayType attribute and one item element per member
	 */

	public void writeObject( IWriter writer, Object object ) throws IOException {
		Element element = writer.getElement();
		writer.writeAttribute( element.getPrefix(SOAP_ENCODING, "soapenc"), "arrayType", getArrayTypeQName(object, element, getDimensions(), true) );
		// Each member is declared as the component type, so the writer can mark a member with
		// xsi:type when its runtime type differs.
		for( int i=0; i<Array.getLength(object); i++ ){
			writer.writeObject( item, Array.get(object,i), getComponentType() );
		}
	}

	/**
	 * reads one member per child element
	 */

	public void readObject( IReader reader, Value value ) throws IOException {
		// Every child counts as a member whatever its name, and the array length comes from the
		// number of children, not from soapenc:arrayType.
		IReader[] readers = reader.getReaders();
		Object array = Array.newInstance( getJavaClass().getComponentType(), readers.length );
		// value holds the new array before its members are filled in.
		value.setObject( array );
		for( int i=0; i<readers.length; i++ ){
			// A member's own xsi:type, if it has one, overrides the component type when it is
			// read.
			Array.set( array, i, readers[i].readValue(getComponentType()).getObject() );
		}
	}
}
