/*
 * Tests SOAP-encoded arrays, including multidimensional ones declared in a schema with a
 * wsdl:arrayType such as xsd:int[,]. namespaces builds a Namespaces under a chosen encoding style
 * and reads one complexType T0, T1, and so on, per array type into urn:t. written serialises a
 * value as element value under Body and reparses the bytes; read pulls the value back. The SOAP
 * 1.2 tests reuse these helpers and assertReadsFail.
 */
package electric.xml.io.array;

import electric.util.Context;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.*;

public class MultidimEncodedArrayTypeTest
{
	private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XMLNS = " xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:soapenc='" + ENC + "' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/'";

	static Namespaces namespaces( String encodingStyle, String[] arrayTypes ) throws Exception
	{
		// The property is set only around the constructor, so the new Namespaces is built under
		// this encoding style; it is cleared so later code on this thread does not see it.
		Context.thread().setProperty( "encodingStyle", encodingStyle );
		Namespaces namespaces = new Namespaces();
		Context.thread().setProperty( "encodingStyle", null );
		String schema = "<xsd:schema targetNamespace='urn:t'" + XMLNS + ">";
		for ( int i = 0; i < arrayTypes.length; i++ )
		{
			// Each type restricts soapenc:Array and gives its shape in wsdl:arrayType; the commas
			// give the rank, so [,] is two-dimensional with no fixed sizes.
			schema += "<xsd:complexType name='T" + i + "'><xsd:complexContent><xsd:restriction base='soapenc:Array'>"
				+ "<xsd:attribute ref='soapenc:arrayType' wsdl:arrayType='" + arrayTypes[ i ] + "'/></xsd:restriction></xsd:complexContent></xsd:complexType>";
		}
		namespaces.readSchema( parse( schema + "</xsd:schema>" ) );
		return namespaces;
	}

	static Element parse( String xml ) throws Exception
	{
		return new Document( xml.getBytes( "UTF-8" ) ).getRoot();
	}

	static Element written( Namespaces namespaces, boolean soap12, Object value, Type type ) throws Exception
	{
		Document document = new Document();
		Element body = document.newRoot();
		body.setName( null, "Body" );
		new EncodedWriter( body, namespaces, soap12 ).writeObject( "value", value, type );
		return new Document( document.getBytes() ).getRoot();
	}

	static Object read( Namespaces namespaces, Element body, Type type ) throws Exception
	{
		return new EncodedReader( body, namespaces ).getReader( "value" ).readObject( type );
	}

	@Test
	public void encodedArraysWriteTheirArrayTypeAndReadBack() throws Exception
	{
		Namespaces namespaces = namespaces( ENC, new String[] { "xsd:int[,]", "xsd:string[,]" } );
		Type ints = namespaces.getTypeWithJavaClass( int[].class );
		assertEquals( ArrayType.class, ints.getClass() );
		Element body = written( namespaces, false, new int[] { 4, 5 }, ints );
		// A one-dimensional array records its length: two items give [2].
		assertEquals( "xsd:int[2]", body.getElement( "value" ).getAttributeValue( "soapenc:arrayType" ) );
		assertArrayEquals( new int[] { 4, 5 }, (int[])read( namespaces, body, ints ) );

		Type grid = namespaces.getTypeWithQName( "urn:t:T0" );
		assertTrue( grid instanceof MultidimEncodedArrayType );
		int[][] value = { { 1, 2, 3 }, { 4, 5, 6 } };
		body = written( namespaces, false, value, grid );
		// A 2x3 grid writes both sizes, rows first, as [2,3].
		assertEquals( "xsd:int[2,3]", body.getElement( "value" ).getAttributeValue( "soapenc:arrayType" ) );
		assertArrayEquals( value, (int[][])read( namespaces, body, grid ) );

		Type names = namespaces.getTypeWithQName( "urn:t:T1" );
		// The null row is padded. The widest row has two items, so 2x2 = 4 item elements are
		// written and the null row reads back as two nulls.
		body = written( namespaces, false, new String[][] { null, { "a", null } }, names );
		assertEquals( 4, body.getElement( "value" ).getElements().size() );
		assertArrayEquals( new String[][] { { null, null }, { "a", null } }, (String[][])read( namespaces, body, names ) );

		Element schema = parse( "<xsd:schema" + XMLNS + "/>" );
		ints.writeSchema( schema );
		grid.writeSchema( schema );
		Elements complexTypes = schema.getElements( "complexType" );
		Element restriction = complexTypes.next().getElement( "complexContent" ).getElement( "restriction" );
		assertEquals( "soapenc:Array", restriction.getAttributeValue( "base" ) );
		// The plain int[] type writes an open one-dimensional shape, while the grid keeps its [,]
		// rank.
		assertEquals( "xsd:int[]", restriction.getElement( "attribute" ).getAttributeValue( "wsdl:arrayType" ) );
		restriction = complexTypes.next().getElement( "complexContent" ).getElement( "restriction" );
		assertEquals( "xsd:int[,]", restriction.getElement( "attribute" ).getAttributeValue( "wsdl:arrayType" ) );
	}

	@Test
	public void aReadWithoutSizesLeavesTheDeclaredDimensions() throws Exception
	{
		Namespaces namespaces = namespaces( ENC, new String[] { "xsd:int[,]" } );
		Type grid = namespaces.getTypeWithQName( "urn:t:T0" );
		// An element with no arrayType reads as an empty outer array of the declared rank.
		assertEquals( 0, ((int[][])read( namespaces, parse( "<Body><value/></Body>" ), grid )).length );
		int[][] value = { { 1 }, { 2 } };
		assertArrayEquals( value, (int[][])read( namespaces, written( namespaces, false, value, grid ), grid ) );
	}

	@Test
	public void checkDimensionsRefusesSizesThatDoNotFit() throws Exception
	{
		Namespaces namespaces = namespaces( ENC, new String[] { "xsd:int[1,3]", "xsd:int[,]" } );
		try
		{
			// T0 fixes the first dimension at 1, so a 2x3 value is refused on write.
			written( namespaces, false, new int[2][3], namespaces.getTypeWithQName( "urn:t:T0" ) );
			fail();
		}
		catch ( IOException e )
		{
			assertEquals( "array too large for the dimensions specified in the wsdl.", e.getMessage() );
		}
		// Against T1, rank 2 with six items: [6] has the wrong rank, -2 is negative, 3x3 = 9 is
		// more than six, and 0x3 = 0 does not account for the six items.
		String[][] cases = {
			{ "[6]", "array rank does not match the dimensions specified in the wsdl." },
			{ "[-2,3]", "invalid array dimension: -2" },
			{ "[3,3]", "array dimensions exceed the number of array items." },
			{ "[0,3]", "array dimensions do not match the number of array items." } };
		assertReadsFail( namespaces, namespaces.getTypeWithQName( "urn:t:T1" ), "soapenc:arrayType='xsd:int", cases );
	}

	/**
	 * Each size text follows the attribute prefix and the quote is closed after it. Body binds enc
	 * to the SOAP 1.2 encoding namespace, so SOAP 1.2 callers can pass enc:arraySize.
	 */
	static void assertReadsFail( Namespaces namespaces, Type type, String attribute, String[][] cases ) throws Exception
	{
		for ( int i = 0; i < cases.length; i++ )
		{
			try
			{
				read( namespaces, parse( "<Body" + XMLNS + " xmlns:enc='http://www.w3.org/2003/05/soap-encoding'><value " + attribute + cases[ i ][ 0 ]
					+ "'><i>1</i><i>2</i><i>3</i><i>4</i><i>5</i><i>6</i></value></Body>" ), type );
				fail( cases[ i ][ 0 ] );
			}
			catch ( IOException e )
			{
				assertEquals( cases[ i ][ 1 ], e.getMessage() );
			}
		}
	}
}
