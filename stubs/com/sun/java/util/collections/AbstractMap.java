/*
 * Stands in for the JDK 1.1 collections package com.sun.java.util.collections, with only the
 * members the collection types call; the work is handed to java.util.
 */
package com.sun.java.util.collections;

abstract class AbstractMap implements Map
{
	private final java.util.Map map;

	AbstractMap( java.util.Map map )
	{
		this.map = map;
	}

	public int size()
	{
		return map.size();
	}

	public Object put( Object key, Object value )
	{
		return map.put( key, value );
	}

	public Set entrySet()
	{
		return new Set()
		{
			public Iterator iterator()
			{
				final java.util.Iterator entries = map.entrySet().iterator();
				// Unlike the library's Iterator, this has no hasNext or remove; walks stop after
				// size() entries.
				return new Iterator()
				{
					public Object next()
					{
						final java.util.Map.Entry entry = (java.util.Map.Entry) entries.next();
						return new Entry()
						{
							public Object getKey()
							{
								return entry.getKey();
							}

							public Object getValue()
							{
								return entry.getValue();
							}
						};
					}
				};
			}
		};
	}
}
