package electric.xml.io.array;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An ArrayType acts as a proxy Type for an Array
 */

public class LiteralArrayType extends ArrayType {
	/**
	 * the schema element describing each array member
	 */ 
	private SchemaElement member;
	/**
	 * Static, so the setting applies to every literal array written in this JVM, not to one
	 * instance.
	 */
	private static boolean writeArrayType = false;

	private String contentModel = "sequence";
	
	/**
	 * constructs a literal array type for the given java array class 
	 */ 
	 
	public LiteralArrayType( Namespaces namespaces, Class javaClass ) throws SchemaException {
		super( namespaces, javaClass );
		
		Type componentType = namespaces.getTypeWithJavaClass( javaClass.getComponentType() );
		member = new SchemaElement( getSchema(), componentType.getName(), componentType );
		member.setQualify( true );
		member.setNillable( true );
		// The member is unbounded and must occur at least once. Because minOccurs is 1,
		// writeObject writes null members instead of skipping them.
		member.setMaxOccurs( Integer.MAX_VALUE );
		member.setMinOccurs( 1 );
	}
	
	/**
	 * constructs an array type from the given content model element of a schema
	 */
	
	public LiteralArrayType( Schema schema, String name, Element element ) throws SchemaException {	
		super( schema, name );
		// The element name, for example "sequence", is kept so that writeSchema writes the same
		// content model back.
		this.contentModel = element.getName();
		this.member = new SchemaElement( this, element.getElement("element") );
	}
	
	/**
	 * updates the given wsdl with an schema element to represent the array. 
	 */
	 
	public void writeSchema( Element parent ) throws SchemaException {
		String xsdPrefix = Type.getXSDPrefix(parent);

		// An import is needed only when the member type is in another namespace and is not written
		// inline.
		if( !member.getType().getNamespace().equals(getNamespace()) && !member.getType().useAnonymous() ){
			SchemaLocations.appendImport( parent, member.getType().getNamespace(), null );
		}
		
		Element complexType = parent.addElement( xsdPrefix, "complexType" );
		complexType.setAttribute( "name",     getName() );
		Element contentModel = complexType.addElement( xsdPrefix, this.contentModel );

		member.writeSchema( contentModel );
	}
	
	/**
	 * returns the type of the array members
	 */ 
	
	public Type getComponentType() throws SchemaException {
		return member.getType();
	}

	
	/**
	 * writes the type (eg namespace and attributes) to the document 
	 */

	public void writeType( IWriter writer ) throws IOException {
		writer.writeType( this );
	}

	/**
	 * @return true if an arrayType attribute will be written for all array
	 */
	
	public static boolean isWriteArrayType() {
		return writeArrayType;
	}
	
	/**
	 * sets whether an arrayType attribute will be written for all array
	 */
	
	public static void setWriteArrayType( boolean isWriteArrayType ) {
		writeArrayType = isWriteArrayType;
	}
	
	/**
	 * writes the objects's value to the writer's element
	 */
	
	public void writeObject( IWriter writer, Object object )  throws IOException {
		Type componentType = getComponentType();
		int length = Array.getLength(object);
		
		if( writeArrayType ){
			String soapEncoding = writer.getElement().getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
			// Only the component name plus "[]" is written, never a length, for example
			// "xsd:int[]".
			writer.writeAttribute( soapEncoding, "arrayType", componentType.getName(writer.getElement())+"[]" );
		}
		String prefix = writer.getElement().getPrefix( getNamespace() );
		
		for( int i=0; i<length; i++ ){
			Object value = Array.get(object,i);
			
			// Nulls are dropped only when minOccurs is 0. The array read back is then shorter, and
			// later members shift down.
			if( value==null && member.getMinOccurs()==0 ){
				continue;
			}
			if( member.isQualify() ){
				writer.writeObject( prefix, member.getName(), value, componentType );
			} else {
				writer.writeObject( member.getName(), value, componentType );
			}
		}	
	}

	/**
	 * reads and sets the object's value from the reader's element
	 */
	
	public void readObject( IReader reader, Value value ) throws IOException {		
		Type componentType = getComponentType();
		// The array is sized by the child elements named like the member. Other children are
		// ignored.
		int length = reader.getElement().getElements( member.getName() ).size();
		Class type = null;
	
		try {
			type = componentType.getJavaClassWithCheck();
		} catch( ClassNotFoundException e ){
			// Converted so callers see only IOException. Only the message text is kept.
			throw new IOException( e.toString() );
		}
		Object array = Array.newInstance( type, length );
		// The array is placed in value before any of its members are read.
		value.setObject( array );
		
		IReader[] readers = reader.getReaders( member.getName() );

		for( int i=0; i<readers.length; i++ ){						
			Object element = readers[i].readValue( componentType ).getObject();
			// If the component class is primitive, a null member makes Array.set throw
			// IllegalArgumentException.
			Array.set( array, i, element );
		}
	}
}
