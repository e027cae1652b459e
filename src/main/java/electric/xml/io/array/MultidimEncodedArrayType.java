/*
 * Maps a multidimensional Java array to a SOAP-encoded soapenc:Array, both in the schema and on
 * the wire. The declared sizes live in dimensions, where -1 marks a size the schema leaves open.
 * writeObject first calls getArrayTypeQName with the object to fill a copy of those sizes with the
 * real lengths. It then lets writeMultiDimArray emit every item in row-major order under the
 * inherited item name. readObject takes sizes from the arrayType attribute or the declaration,
 * validates them with checkDimensions against the child count, and puts each child back by its
 * flat position.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * An MultidimEncodedArrayType acts as a proxy Type for a multidimensional
 * WSDL soapenc array
 */

public class MultidimEncodedArrayType extends ArrayType {

	/**
	 * Declared size of each rank, with -1 for an open size; the length of this array is the rank.
	 */
	protected int[] dimensions;
	
	/**
	 * The component is stored only as a qualified name in the inherited componentQName, not as a
	 * Type.
	 */
	public MultidimEncodedArrayType( Schema schema, String name, String componentType, int[] dimensions ){
		super( schema, name );
		super.componentQName = componentType;
		this.dimensions = dimensions;
	}
	
	/**
	 * returns the dimensions of the array
	 */
	
	public int[] getDimensions(){
		return dimensions;
	}
	
	public String toString(){
		try {
			return "MultidimEncodedArrayType( name="+getNamespace()+":"+this.name+", arrayType="+getArrayTypeQName(new Element())+" )";
		} catch( SchemaException e ){
			// A SchemaException raised while naming the component is folded into the text instead
			// of being thrown.
			return "MultidimEncodedArrayType( "+e+" )";
		}
	}	
	
	/**
	 * updates the given wsdl with an schema element to represent the array. 
	 */
	
	public void writeSchema( Element parent ) throws SchemaException {
		String soapPrefix = parent.getPrefix( "http://schemas.xmlsoap.org/soap/encoding/", "soapenc" );
		String wsdlPrefix = parent.getPrefix( "http://schemas.xmlsoap.org/wsdl/", "wsdl" );
		String xsdPrefix = Type.getXSDPrefix( parent );
		
		// The soapenc namespace is imported unconditionally because both the restriction base
		// soapenc:Array and the referenced soapenc:arrayType attribute live there.
		SchemaLocations.appendImport( parent, "http://schemas.xmlsoap.org/soap/encoding/", null );

		if( !getComponentType().getNamespace().equals(getNamespace()) && !getComponentType().useAnonymous() ){
			SchemaLocations.appendImport( parent, getComponentType().getNamespace(), null );
		}
		
		Element complexType = parent.addElement( xsdPrefix, "complexType" );
		complexType.setAttribute( "name", getName() );
				
		Element complexContent = complexType.addElement( xsdPrefix, "complexContent" );
		Element restriction = complexContent.addElement( xsdPrefix, "restriction" );
		// The type nests complexContent, a restriction of soapenc:Array, and an attribute that
		// refers to soapenc:arrayType and carries the declared shape in wsdl:arrayType.
		restriction.setAttribute( "base", soapPrefix+":Array" );
		
		Element attribute = restriction.addElement( xsdPrefix, "attribute" );
		attribute.setAttribute( "ref", soapPrefix+":arrayType" );		
		attribute.setAttribute( wsdlPrefix, "arrayType", getArrayTypeQName(parent) ); 
	}
	
	/**
	 * returns the arrayType value
	 */

	public String getArrayTypeQName( Element context ) throws SchemaException {
		// Builds the declared shape: {-1,-1} over xsd:int gives xsd:int[,] and {2,3} gives
		// xsd:int[2,3]; a nested component of this kind with one open rank puts its own xsd:int[]
		// in front, giving xsd:int[][,].
		Type componentType = getComponentType();
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("[");
		for(int i=0; i<this.dimensions.length; i++){
			if( i>0 ){
				buffer.append(",");
			}
			// Only positive sizes are printed, so both -1 and 0 leave an empty slot between the
			// commas.
			if( this.dimensions[i]>0 ){
				buffer.append(this.dimensions[i]);
			}
		}
		
		if( componentType instanceof ArrayType ){
			buffer.insert( 0, ((ArrayType)componentType).getArrayTypeQName(context) );
		} else {
			buffer.insert( 0, componentType.getName(context) );
		}
		buffer.append("]");	
		
		return buffer.toString();
	}
	
	/**
	 * returns the arrayType value
	 */

	public String getArrayTypeQName( Object object, Element context, int[] dimensions, boolean include ) throws IOException {
		// Walks the real object one rank at a time and overwrites the passed dimensions with
		// actual lengths, so callers pass a copy; for an int[2][3] with declared {-1,-1} the array
		// becomes {2,3} and, with include set, the result is xsd:int[2,3].
		Type componentType = getComponentType();
		StringBuffer buffer = new StringBuffer();
    	
    	buffer.append("[");
    	Object o = object;
    	for(int i=0; i<dimensions.length; i++){
    		if( i>0 ){
    			buffer.append(",");
    		}
    		if( o!=null ){
    			int length = Array.getLength(o);
    			// A declared size smaller than the actual length is rejected, while a larger
    			// declared size is replaced by the actual length below.
    			if( dimensions[i]!=-1 && dimensions[i]<length ) 
    				throw new IOException( "array too large for the dimensions specified in the wsdl." );
    			// An empty rank leaves nothing to descend into, so every deeper open size is
    			// recorded as 0 through the null branch, while deeper declared sizes stay as
    			// declared.
    			if( length == 0 ) {
    				dimensions[i] = 0;
    				o = null;
    			} else {
    				// descend into the first non-null element
    				Object element = Array.get(o, 0);
    				int j = 0;
    				// Deeper ranks are measured on the first non-null element only; if all
    				// elements are null, the deeper ranks are handled as after an empty rank.
    				while( j<length && element==null ){
    					element = Array.get(o, j++);
    				}
    				dimensions[i] = length;
    				o = element;
    			}
    		} else {
    			if( dimensions[i] == -1 ) dimensions[i] = 0;
    		}

    		// With include false, as for a nested component, the brackets hold only commas, but
    		// the walk still fills in dimensions.
    		if( dimensions[i] != 0 && include ){

    			buffer.append( dimensions[i] );
    			
    		}
    	}
		
    	if( componentType instanceof ArrayType ){
			// The component's arrayType is built from the innermost element reached and a clone of
			// the component's declared sizes, without sizes, and is placed in front of this type's
			// brackets.
			buffer.insert( 0, ((ArrayType)componentType).getArrayTypeQName(o,context,(int[])(((ArrayType)componentType).getDimensions()).clone(),false) );
		} else {
			buffer.insert( 0, componentType.getName(context) );
		}
		buffer.append("]");
		
		return buffer.toString();
	}
	
		
	public void writeObject( IWriter writer, Object object ) throws SchemaException, IOException {
		// Works on a copy because getArrayTypeQName replaces open sizes with the object's real
		// lengths, which writeMultiDimArray then uses to count and place the items.
		int[] dimensions = (int[])this.dimensions.clone();
		writer.writeAttribute( writer.getElement().getPrefix("http://schemas.xmlsoap.org/soap/encoding/","soapenc"), "arrayType", getArrayTypeQName(object, writer.getElement(), dimensions,true) );
		writeMultiDimArray( object, writer, dimensions );		
	}

	
	protected void writeMultiDimArray( Object object, IWriter writer, int[] dimensions ) throws IOException {
		// Total item count; any zero size makes it 0, so no items are written.
		int n = 1;
		for(int i=0; i<dimensions.length; i++) n*=dimensions[i];
		
		L1: for(int i=0; i<n; i++){
    		int k = i;
    		Object v = object;
    		int[] indices = new int[dimensions.length];
    		// Splits the flat index row-major with the last rank varying fastest: with dimensions
    		// {2,3}, i=4 gives indices [1][1].
    		for(int j=indices.length; j>0; j--){
    			indices[j-1] = (k%dimensions[j-1]);
    			k /= dimensions[j-1];
    		}
    		for(int j=0; j<dimensions.length-1; j++){
    			Object t = Array.get(v, indices[j]);
    			if( t!=null ) {
    				v = t;
    			} else {
    				// A null sub-array at any level yields one null item for this position, so
    				// exactly n items are written.
    				writer.writeObject( item, null, getComponentType() );
    				continue L1;
    			}
    		}
    		Object t = Array.get(v, indices[indices.length-1]);
    		writer.writeObject( item, t, getComponentType() );	
    	}
	}
	
	synchronized protected Class findJavaClass() {
		Class javaClass = null;
		
		try {
			javaClass = getComponentType().getJavaClass();
			// The array class depends only on the component class and the rank, so open sizes are
			// swapped for an all-zero shape of the same rank; any exception makes the result null.
			if( ArrayUtil.indexOf(-1,dimensions)!=-1 ){				
				javaClass = Array.newInstance( javaClass, new int[dimensions.length] ).getClass();					
			} else {
				javaClass = Array.newInstance( javaClass, dimensions ).getClass();					
			}
		} catch( Exception e ){			
			javaClass = null;
		}
		return javaClass;
	}

	/**
	 * Cached in the inherited javaName; the component's Java name gets one [] per rank, e.g.
	 * int[][] for two ranks over int.
	 */
	public synchronized String getJavaName() throws SchemaException {
		if( javaName != null ){
			return javaName;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append( getComponentType().getJavaName() );
		for(int i=0; i<dimensions.length; i++){
			buffer.append("[]");
		}
		return javaName = buffer.toString();
	}
	
	/**
	 * reads and sets the object's value from the reader's element
	 */
	
	public void readObject( IReader reader, Value value ) throws SchemaException, IOException {
		IReader[] readers = reader.getReaders();
		String arrayType = reader.getElement().getAttribute("arrayType");
		int[] dimensions = null;
		// Sizes come from the document's arrayType when it holds a bracket; otherwise a copy keeps
		// the declared sizes unchanged.
		if( arrayType!=null && arrayType.indexOf("[")!=-1 ){
			dimensions = ArrayTypeFactory.getDimensions( arrayType );
		} else {
			dimensions = (int[])this.dimensions.clone();
		}
		
		// Open sizes become 0, which checkDimensions accepts only when there are no child
		// elements.
		if( ArrayUtil.indexOf( -1, dimensions )!=-1 ) {
			for(int i=0; i<dimensions.length; i++) {
				if( dimensions[i] == -1 ) {
					dimensions[i] = 0;
				}
			}

		}

		// Rank must match the declaration and the sizes must multiply to exactly the child count,
		// so every index computed below is in range.
		checkDimensions( dimensions, this.dimensions.length, readers.length );

		Object array = Array.newInstance( getComponentType().getJavaClass(), dimensions );

		for(int i=0; i<readers.length; i++){
    		int k = i;
    		Object v = array;
    		int[] indices = new int[this.dimensions.length];
    		// Same row-major split as writeMultiDimArray: with sizes {2,3}, the child at position
    		// 5 lands at [1][2].
    		for(int j=indices.length-1; j>=0; j--){
    			indices[j] = (k%dimensions[j]);
    			k /= dimensions[j];
    		}
    		// Array.newInstance with a size list allocates every level, so this walk to the
    		// innermost sub-array meets no nulls.
    		for(int j=0; j<this.dimensions.length-1; j++){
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
		// The product is a long checked after each multiply, so before every step it is at most
		// items, an int, and cannot overflow: sizes {70000,70000} with 10 items stop after the
		// first step.
		long size = 1;
		for( int i=0; i<dimensions.length; i++ ){
			if( dimensions[i] < 0 ){
				throw new IOException( "invalid array dimension: " + dimensions[i] );
			}
			// A zero size drops the product to 0 for good, which then passes only when items is
			// also 0.
			size *= dimensions[i];
			if( size > items ){
				throw new IOException( "array dimensions exceed the number of array items." );
			}
		}
		// The sizes must hold every item, or surplus items would wrap around onto earlier ones.
		if( size < items ){
			throw new IOException( "array dimensions do not match the number of array items." );
		}
	}
}
