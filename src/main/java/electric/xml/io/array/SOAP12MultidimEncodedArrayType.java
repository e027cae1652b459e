/*
 * Carries the multidimensional encoded array over to SOAP 1.2 encoding, where the shape travels in
 * a space-separated arraySize attribute and the component in itemType. writeObject calls the
 * parent's getArrayTypeQName only to fill a copy of the declared sizes from the object. It then
 * writes both attributes and lets writeMultiDimArray emit the items row-major. readObject takes
 * sizes from arraySize or the declaration, validates them with its own checkDimensions, and places
 * each child by its flat position as the parent does.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.StringTokenizer;

/**
 * A SOAP12MultidimEncodedArrayType acts as a proxy Type for a multidimensional
 * SOAP 1.2 encoded array
 */

public class SOAP12MultidimEncodedArrayType extends MultidimEncodedArrayType {

	public SOAP12MultidimEncodedArrayType( Schema schema, String name, String componentType, int[] dimensions ){
		super( schema, name, componentType, dimensions );
	}
	
	/**
	 * Writes no type information; arraySize and itemType describe the array instead.
	 */
	public void writeType( IWriter writer ) throws IOException {}
	
	public void writeObject( IWriter writer, Object object ) throws SchemaException, IOException {
		// Copied so the declared sizes are not overwritten when the call below fills in real
		// lengths.
		int[] dimensions = (int[])super.dimensions.clone();
		String soapEncoding = writer.getElement().getPrefix( "http://www.w3.org/2003/05/soap-encoding", "soapenc" );
		// fills in the actual dimensions of the array
		getArrayTypeQName(object, writer.getElement(), dimensions,true);
		
		// write arraySize attribute
		String arraySize = "";
		// Joins the sizes with single spaces, so {2,3} becomes "2 3".
		for( int i=0; i<dimensions.length; i++ ){
			arraySize += ""+dimensions[i];
			if( i+1 < dimensions.length ){
				arraySize += " ";
			}
		}
		writer.writeAttribute( soapEncoding, "arraySize", arraySize );
		
		// write item type attribute
		String itemType = null;
		Type componentType = getComponentType();
		
		// A nested array component is named by its arrayType form, from the overload that uses
		// only declared sizes; any other component is named by its plain name.
		if( componentType instanceof ArrayType ){
			itemType = ((ArrayType)componentType).getArrayTypeQName( writer.getElement() );
		} else {
			itemType = componentType.getName( writer.getElement() );
		}
		writer.writeAttribute( soapEncoding, "itemType", itemType );

		// write array items
		writeMultiDimArray( object, writer, dimensions );		
	}
	
	
	/**
	 * reads and sets the object's value from the reader's element
	 */
	
	public void readObject( IReader reader, Value value ) throws SchemaException, IOException {
		IReader[] readers = reader.getReaders();
		int[] dimensions = null;
		
		String arraySize = reader.getElement().getAttribute("arraySize");
		// A missing or empty arraySize falls back to a copy of the declared sizes.
		if( arraySize != null && arraySize.length() != 0 ){
			// create dimensions from arraySize
			StringTokenizer tokens = new StringTokenizer( arraySize, " " );
			// One size per space-separated token; a token that is not an integer makes parseInt
			// throw NumberFormatException.
			dimensions = new int[tokens.countTokens()];
			
			int i = 0;
			while( tokens.hasMoreTokens() ){
				String next = tokens.nextToken();
				dimensions[i++] = Integer.parseInt( next );
			}
		} else {
			dimensions = (int[])super.dimensions.clone();
		}
		
		// Open sizes become 0, so they pass the check below only when there are no children.
		if( ArrayUtil.indexOf( -1, dimensions )!=-1 ) {
			for( int i=0; i<dimensions.length; i++ ) {
				if( dimensions[i] == -1 ) {
					dimensions[i] = 0;
				}
			}
		}

		// Same rules as the parent's private check: rank equal to the declaration and sizes
		// multiplying to exactly the child count.
		checkDimensions( dimensions, super.dimensions.length, readers.length );

    	Object array = Array.newInstance( getComponentType().getJavaClass(), dimensions );

		for( int i=0; i<readers.length; i++ ){
    		int k = i;
    		Object v = array;
    		int[] indices = new int[super.dimensions.length];
    		// Row-major split of the child's position: with sizes {2,3}, child 4 goes to [1][1].
    		for( int j=indices.length-1; j>=0; j-- ){
    			indices[j] = (k%dimensions[j]);
    			k /= dimensions[j];
    		}
    		
    		// Array.newInstance with a size list allocates every level, so this walk never meets a
    		// null sub-array.
    		for( int j=0; j<super.dimensions.length-1; j++ ){
    			v = Array.get(v, indices[j]);
    		}
    		Object t = readers[i].readValue( getComponentType() ).getObject();
    		Array.set(v, indices[indices.length-1], t);
    	}
		
		value.setObject( array );
	}

	/**
	 * checks the given dimensions against the rank of the array and the number of items
	 */

	private static void checkDimensions( int[] dimensions, int rank, int items ) throws IOException {
		if( dimensions.length != rank ){
			throw new IOException( "array rank does not match the dimensions specified in the wsdl." );
		}
		// The long product is checked after each multiply, so it never exceeds items before the
		// next step and cannot overflow.
		long size = 1;
		for( int i=0; i<dimensions.length; i++ ){
			if( dimensions[i] < 0 ){
				throw new IOException( "invalid array dimension: " + dimensions[i] );
			}
			size *= dimensions[i];
			if( size > items ){
				throw new IOException( "array dimensions exceed the number of array items." );
			}
		}
		if( size < items ){
			throw new IOException( "array dimensions do not match the number of array items." );
		}
	}
}
