/*
 * Repeats the multidimensional encoded array checks under the SOAP 1.2 encoding style, where the
 * [,] type maps to SOAP12MultidimEncodedArrayType and sizes go in arraySize rather than in
 * brackets.
 */
package electric.xml.io.array;

import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import org.junit.Test;

import static electric.xml.io.array.MultidimEncodedArrayTypeTest.*;
import static electric.xml.io.array.SOAP12ArrayTypeTest.ENC12;
import static org.junit.Assert.*;

public class SOAP12MultidimEncodedArrayTypeTest
{
	@Test
	public void twoDimensionalArraysWriteTheirArraySizeAndReadBack() throws Exception
	{
		Namespaces namespaces = namespaces( ENC12, new String[] { "xsd:int[,]" } );
		Type grid = namespaces.getTypeWithQName( "urn:t:T0" );
		assertTrue( grid instanceof SOAP12MultidimEncodedArrayType );
		assertEquals( 0, ((int[][])read( namespaces, parse( "<Body><value/></Body>" ), grid )).length );
		int[][] value = { { 1, 2, 3 }, { 4, 5, 6 } };
		Element body = written( namespaces, true, value, grid );
		// The sizes are written space-separated, rows first, and the item type goes in a separate
		// itemType attribute.
		assertEquals( "2 3", body.getElement( "value" ).getAttributeValue( ENC12, "arraySize" ) );
		assertEquals( "xsd:int", body.getElement( "value" ).getAttributeValue( ENC12, "itemType" ) );
		assertArrayEquals( value, (int[][])read( namespaces, body, grid ) );
	}

	@Test
	public void checkDimensionsRefusesSizesThatDoNotFit() throws Exception
	{
		Namespaces namespaces = namespaces( ENC12, new String[] { "xsd:int[,]" } );
		// The same four failures as under SOAP 1.1, with space-separated sizes: one size for rank
		// 2, a negative size, 3x3 = 9 over six items, and 0x3 not matching six.
		String[][] cases = {
			{ "6", "array rank does not match the dimensions specified in the wsdl." },
			{ "-2 3", "invalid array dimension: -2" },
			{ "3 3", "array dimensions exceed the number of array items." },
			{ "0 3", "array dimensions do not match the number of array items." } };
		assertReadsFail( namespaces, namespaces.getTypeWithQName( "urn:t:T0" ), "enc:arraySize='", cases );
	}
}
