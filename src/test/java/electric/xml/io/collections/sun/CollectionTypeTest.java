/*
 * Round-trips the com.sun.java.util.collections classes through the shared helper and expects each
 * type in the sun family.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.*;

import org.junit.Test;

import static electric.xml.io.collections.apache.ArrayListTypeTest.roundTrip;
import static org.junit.Assert.*;

public class CollectionTypeTest
{
	@Test
	public void theJdk11CollectionsMapToTheSunFamily() throws Exception
	{
		// These classes are assignable to java.util.Collection, so the array can hold them all and
		// fill them through that interface.
		java.util.Collection[] lists = { new ArrayList(), new LinkedList(), new HashSet(), new TreeSet(), new Vector() };
		for ( int i = 0; i < lists.length; i++ )
		{
			lists[ i ].add( "a" );
			lists[ i ].add( "b" );
		}
		Hashtable hashtable = new Hashtable();
		hashtable.put( "k", "v" );
		Object[] values = { lists[ 0 ], lists[ 1 ], lists[ 2 ], lists[ 3 ], lists[ 4 ], hashtable };
		assertArrayEquals( values, roundTrip( values, "sun" ) );

		Map[] maps = { new HashMap(), new TreeMap() };
		for ( int i = 0; i < maps.length; i++ )
		{
			maps[ i ].put( "k", "v" );
		}
		// The maps are checked by class, size and their single entry rather than compared with
		// equals.
		Object[] read = roundTrip( maps, "sun" );
		for ( int i = 0; i < maps.length; i++ )
		{
			assertEquals( maps[ i ].getClass(), read[ i ].getClass() );
			assertEquals( 1, ((Map)read[ i ]).size() );
			Map.Entry entry = (Map.Entry)((Map)read[ i ]).entrySet().iterator().next();
			assertEquals( "k=v", entry.getKey() + "=" + entry.getValue() );
		}
	}
}
