/*
 * Uses the shared encoded-array helpers under the SOAP 1.2 encoding style, where String[] maps to
 * SOAP12ArrayType. Written arrays carry itemType and arraySize in the SOAP 1.2 encoding namespace.
 * Arrays written through the Object type, alone or inside an ArrayList, read back with their
 * primitive item type.
 */
package electric.xml.io.array;

import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static electric.xml.io.array.MultidimEncodedArrayTypeTest.*;
import static org.junit.Assert.*;

public class SOAP12ArrayTypeTest
{
	static final String ENC12 = "http://www.w3.org/2003/05/soap-encoding";

	@Test
	public void arraysWriteItemTypeAndArraySizeAndReadBack() throws Exception
	{
		Namespaces namespaces = namespaces( ENC12, new String[ 0 ] );
		Type strings = namespaces.getTypeWithJavaClass( String[].class );
		assertTrue( strings instanceof SOAP12ArrayType );
		Element value = written( namespaces, true, new String[] { "a", null }, strings );
		assertEquals( "xsd:string", value.getElement( "value" ).getAttributeValue( ENC12, "itemType" ) );
		// arraySize is the item count, 2 here, counting the null.
		assertEquals( "2", value.getElement( "value" ).getAttributeValue( ENC12, "arraySize" ) );
		assertArrayEquals( new String[] { "a", null }, (String[])read( namespaces, value, strings ) );
	}

	@Test
	public void untypedArraysReadBackByTheirItemType() throws Exception
	{
		Namespaces namespaces = namespaces( ENC12, new String[ 0 ] );
		Type object = namespaces.getTypeWithJavaClass( Object.class );
		// Declared only as Object, the value still reads back as int[], so the written item type
		// drives the read.
		assertArrayEquals( new int[] { 6, 7 }, (int[])read( namespaces, written( namespaces, true, new int[] { 6, 7 }, object ), object ) );
		ArrayList list = new ArrayList();
		list.add( new int[] { 6, 7 } );
		Type lists = namespaces.getTypeWithJavaClass( ArrayList.class );
		List back = (List)read( namespaces, written( namespaces, true, list, lists ), lists );
		assertArrayEquals( new int[] { 6, 7 }, (int[])back.get( 0 ) );
	}
}
