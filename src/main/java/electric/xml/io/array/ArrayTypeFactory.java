/*
 * Maps arrays to Types, either from a Java array class or from a schema definition. A class gets
 * the SOAP 1.1 encoded, SOAP 1.2 encoded or literal form, chosen by the encoding style captured at
 * construction. A name "ArrayOfX" is turned back into the class X[]. A definition must be an
 * encoding Array restriction or a model with one repeating element. Anything else returns null.
 */
package electric.xml.io.array;

import electric.util.Context;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.lang.reflect.Array;

/**
 * Hands out the array types: for a java array class the form of the encoding style, and for a
 * schema a soapenc:Array restriction or a content model holding one repeating element.
 */

public class ArrayTypeFactory implements ITypeFactory {
	static final String SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";

	/**
	 * Null when the thread has no "encodingStyle" property, which sends every class to the literal
	 * form. Because the property is read only in the constructor, later changes to it do not reach
	 * this factory.
	 */
	private String encodingStyle;

	public ArrayTypeFactory(){
		// read once, like the other factories
		this.encodingStyle = (String)Context.thread().getProperty( "encodingStyle" );
	}

	/**
	 * returns the sizes in the last bracket group of an arrayType value, -1 for each blank one;
	 * for example "xsd:int[][2,3]" gives {2,3} and "xsd:int[,]" gives {-1,-1}
	 */

	public static int[] getDimensions( String arrayType ){
		// Limit -1 keeps empty sizes, so "[,]" yields two empty strings where the default limit
		// would give none. A value with no brackets makes substring throw.
		String[] sizes = arrayType.substring( arrayType.lastIndexOf('[')+1, arrayType.lastIndexOf(']') ).split( ",", -1 );
		int[] dimensions = new int[sizes.length];
		for( int i=0; i<sizes.length; i++ ){
			String size = sizes[i].trim();
			dimensions[i] = (size.length() == 0) ? -1 : Integer.parseInt( size );
		}
		return dimensions;
	}

	/**
	 * byte[] is left to base64Binary
	 */

	public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException {
		if( !javaClass.isArray() || javaClass == byte[].class ){
			return null;
		}
		if( ArrayType.SOAP_ENCODING.equals(encodingStyle) ){
			return new ArrayType( namespaces, javaClass );
		}
		if( SOAP12_ENCODING.equals(encodingStyle) ){
			return new SOAP12ArrayType( namespaces, javaClass );
		}
		return new LiteralArrayType( namespaces, javaClass );
	}

	/**
	 * the type of a java array by the name ArrayType gives it: "ArrayOf" + the component's name,
	 * in the component's namespace, or in this library's own for a built-in component
	 */

	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException {
		if( !name.startsWith("ArrayOf") ){
			return null;
		}
		Type component;
		try {
			// substring(7) drops "ArrayOf", so "ArrayOfint" looks up "int" in the same namespace.
			component = namespaces.getTypeWithQName( namespace + ":" + name.substring(7) );
		} catch( SchemaException e ){
			// Only this library's own namespace retries the lookup, in the default schema; in any
			// other namespace the name is declined.
			if( !namespace.equals(SchemaProperties.getTmeNamespace()) ){
				return null;
			}
			component = namespaces.getTypeWithQName( SchemaProperties.getDefaultSchema() + ":" + name.substring(7) );
		}
		// A zero-length array of the component class yields the array class, so int gives int[],
		// which is then resolved by class.
		return namespaces.getTypeWithJavaClass( Array.newInstance(component.getJavaClass(), 0).getClass() );
	}

	public Type newType( Namespaces namespaces, String namespace, String name, Element definition ) throws SchemaException {
		Schema schema = namespaces.findSchema( namespace );
		Element restriction = definition.getElement( "complexContent" );
		if( restriction != null ){
			restriction = restriction.getElement( "restriction" );
			Element attribute = (restriction == null) ? null : restriction.getElement( "attribute" );
			// Without arrayType, base stays "" and the check below declines, so restriction and
			// attribute are known to be non-null past it.
			String arrayType = (attribute == null) ? null : attribute.getAttributeValue( "http://schemas.xmlsoap.org/wsdl/", "arrayType" );
			String base = (arrayType == null) ? "" : restriction.getQName( restriction.getAttributeValue("base") );
			if( !base.equals(ArrayType.SOAP_ENCODING+":Array") && !base.equals(SOAP12_ENCODING+":Array") ){
				return null;
			}
			// "xsd:int[][2,3]" gives the component "xsd:int", resolved against the attribute's
			// prefixes, and the dimensions {2,3}.
			String componentQName = attribute.getQName( arrayType.substring(0, arrayType.indexOf('[')) );
			if( SOAP12_ENCODING.equals(encodingStyle) ){
				return new SOAP12MultidimEncodedArrayType( schema, name, componentQName, getDimensions(arrayType) );
			}
			return new MultidimEncodedArrayType( schema, name, componentQName, getDimensions(arrayType) );
		}
		Elements models = definition.getElements();
		if( models.size() != 1 ){
			return null;
		}
		Element model = models.next();
		Elements members = model.getElements();
		if( members.size() != 1 ){
			return null;
		}
		Element member = members.next();
		String maxOccurs = member.getAttributeValue( "maxOccurs" );
		// maxOccurs must be present and neither "0" nor "1", as with "unbounded"; a missing
		// maxOccurs means one occurrence.
		if( !member.getName().equals("element") || maxOccurs == null || maxOccurs.equals("0") || maxOccurs.equals("1") ){
			return null;
		}
		return new LiteralArrayType( schema, name, model );
	}
}
