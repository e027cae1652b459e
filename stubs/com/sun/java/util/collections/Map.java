/*
 * Stands in for the JDK 1.1 collections package com.sun.java.util.collections, with only the
 * members the collection types call; the work is handed to java.util.
 */
package com.sun.java.util.collections;

public interface Map
{
	int size();

	Object put( Object key, Object value );

	Set entrySet();

	public interface Entry
	{
		Object getKey();

		Object getValue();
	}
}
