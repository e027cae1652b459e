/*
 * Turns the global apache collections setting off so the java.util collections map to the net
 * family, and restores it in finally.
 */
package electric.xml.io.collections.net;

import electric.xml.io.collections.CollectionTypeFactory;

import org.junit.Test;

import java.util.Arrays;

import static electric.xml.io.collections.apache.ArrayListTypeTest.*;
import static org.junit.Assert.*;

public class CollectionTypeTest
{
	@Test
	public void theSettingSwitchesTheJavaUtilCollectionsToTheNetFamily() throws Exception
	{
		Object[] values = javaUtilCollections();
		CollectionTypeFactory.setApacheCollections( false );
		try
		{
			assertArrayEquals( values, roundTrip( values, "net" ) );
		}
		finally
		{
			CollectionTypeFactory.setApacheCollections( true );
		}
		Object[] asList = { Arrays.asList( new Object[] { "a", null } ) };
		// A list from Arrays.asList, holding a null, maps to the net family even with the default
		// setting back on.
		assertArrayEquals( asList, roundTrip( asList, "net" ) );
	}
}
