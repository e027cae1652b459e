/*
 * Keeps one process-wide table, shared by every caller, that maps a schema type's "namespace:name"
 * key to a Java class name. A later mapping for the same type replaces the earlier one.
 */
package electric.xml.io;

import java.util.Hashtable;

/**
 * The Java class names given to schema types by name.
 */
public class Mappings
{
	private static Hashtable javaNames = new Hashtable();

	/**
	 * Maps the schema type namespace:name to the Java class javaName.
	 */
	public static void setJavaName( String namespace, String name, String javaName )
	{
		// Hashtable rejects a null value, so javaName must not be null.
		javaNames.put( namespace + ":" + name, javaName );
	}

	/**
	 * @return the Java class name mapped to the schema type, or null if there is none
	 */
	public static String getJavaName( String namespace, String name )
	{
		return (String)javaNames.get( namespace + ":" + name );
	}
}
