/*
 * Maps a one-dimensional Java array to a SOAP 1.2 encoded array, whose component and length travel
 * in itemType and arraySize attributes of the SOAP 1.2 encoding namespace. writeObject writes both
 * attributes and then one child per element under the inherited item name. readObject resolves the
 * component from the document's itemType and fills an array sized by the number of child elements.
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

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An ArrayType that uses the new SOAP Array style.
 */

public class SOAP12ArrayType extends ArrayType {
	public SOAP12ArrayType( Namespaces namespaces, Class javaClass ) throws SchemaException {
		super( namespaces, javaClass );
	}
	
	public SOAP12ArrayType( Schema schema, String name ){
		super( schema, name );
	}

	public SOAP12ArrayType( Namespaces namespaces, String componentName, String namespace, String name, int dimensions ){
		super( namespaces, componentName, namespace, name, dimensions );
	}
	
	/**
	 * Writes no type information; the component name goes into the itemType attribute instead.
	 */
	public void writeType( IWriter writer ) throws IOException {}
	
	/**
	 * writes the object's value to the writer's element
	 */
	
	public void writeObject( IWriter writer, Object object ) throws IOException {
		String soapEncoding = writer.getElement().getPrefix( "http://www.w3.org/2003/05/soap-encoding", "soapenc" );
		String componentName = getComponentType().getName(writer.getElement());
		int length = Array.getLength(object);

		writer.writeAttribute( soapEncoding, "itemType", componentName );
		writer.writeAttribute( soapEncoding, "arraySize", ""+length );
		
		// Null elements are passed to the writer too, so the number of children equals the written
		// arraySize.
		for( int i=0; i<Array.getLength(object); i++ ){
			writer.writeObject( item, Array.get(object,i), getComponentType() );
		}
	}

	/**
	 * reads and sets the object's value from the reader's element
	 */
	
	public void readObject( IReader reader, Value value ) throws IOException {
		Element element  = reader.getElement();		
		// the arraySize attribute must be a valid number
		Integer.parseInt( element.getAttribute("arraySize") );
		String itemType  = element.getQName(element.getAttribute("itemType"));
		// The component type comes from the document's itemType, resolved through the namespaces,
		// rather than from getComponentType, so it can differ from the declared one.
		Type componentType = getNamespaces().getTypeWithQName( itemType );
		
		// The length is the number of child elements; the parsed arraySize above is discarded.
		int length = reader.getElement().getElements().size();
		Object array = Array.newInstance( componentType.getJavaClass(), length );

		IReader[] readers = reader.getReaders();
		for( int i=0; i<readers.length; i++ ){
			Array.set( array, i, readers[i].readValue(componentType).getObject() );
		}
		
		value.setObject( array );
	}
}
