/*
 * Holds the round-trip helpers shared by the collection family tests, plus the test that java.util
 * collections use the apache family by default. roundTrip looks up each value's type by its
 * runtime class, checks the type's package and schema name, and writes the value untyped. It then
 * reads everything with a new Namespaces, so the written XML alone must let the reader restore
 * each class.
 */
package electric.xml.io.collections.apache;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import java.util.*;

import static org.junit.Assert.*;

public class ArrayListTypeTest
{
	public static class Bean { public String s; }

	/**
	 * writes each value untyped and reads them back with a new Namespaces
	 */
	public static Object[] roundTrip( Object[] values, String family ) throws Exception
	{
		Namespaces namespaces = new Namespaces();
		Document document = new Document();
		Element root = document.newRoot();
		root.setName( null, "values" );
		LiteralWriter writer = new LiteralWriter( root, namespaces );
		for ( int i = 0; i < values.length; i++ )
		{
			Type type = namespaces.getTypeWithJavaClass( values[ i ].getClass() );
			// The family is the last package segment, so "apache" expects
			// electric.xml.io.collections.apache.
			assertEquals( "electric.xml.io.collections." + family, type.getClass().getPackage().getName() );
			Element schema = new Element( "xsd", "schema", "http://www.w3.org/2001/XMLSchema" );
			type.writeSchema( schema );
			// The complexType written to the schema carries the type's own name.
			assertEquals( type.getName(), schema.getElement( "complexType" ).getAttributeValue( "name" ) );
			writer.writeObject( "v" + i, values[ i ] );
		}
		// The fresh Namespaces shares nothing with the writer's, so the reader works only from
		// what was written.
		LiteralReader reader = new LiteralReader( new Document( document.getBytes() ).getRoot(), new Namespaces() );
		Object[] read = new Object[ values.length ];
		for ( int i = 0; i < values.length; i++ )
		{
			read[ i ] = reader.readObject( "v" + i );
		}
		return read;
	}

	public static Object[] javaUtilCollections()
	{
		List list = Arrays.asList( new Object[] { "a", Integer.valueOf( 1 ) } );
		Map map = new HashMap();
		map.put( "k", Integer.valueOf( 2 ) );
		map.put( Integer.valueOf( 3 ), "v" );
		// Covers lists, sets, a sorted set and maps with mixed String and Integer members;
		// assertArrayEquals compares with equals, so members and their classes must survive.
		return new Object[] { new ArrayList( list ), new LinkedList( list ), new HashSet( list ), new TreeSet( Arrays.asList( new String[] { "b", "a" } ) ), new Vector( list ),
			new HashMap( map ), new TreeMap( Collections.singletonMap( "k", "v" ) ), new Hashtable( map ) };
	}

	@Test
	public void theJavaUtilCollectionsMapToTheApacheFamilyByDefault() throws Exception
	{
		Object[] values = javaUtilCollections();
		assertArrayEquals( values, roundTrip( values, "apache" ) );
	}

	@Test
	public void readsBackTheArraysAndBeansACollectionHolds() throws Exception
	{
		// A Vector holding an int array and a Bean must come back with the array as int[] and the
		// bean as a Bean.
		Vector read = (Vector)roundTrip( new Object[] { new Vector( Arrays.asList( new Object[] { new int[] { 4 }, new Bean() } ) ) }, "apache" )[ 0 ];
		assertArrayEquals( new int[] { 4 }, (int[])read.get( 0 ) );
		assertTrue( read.get( 1 ) instanceof Bean );
	}
}
