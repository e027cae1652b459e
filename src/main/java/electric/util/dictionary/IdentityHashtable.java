/*
 * Adapts an IdentityHashMap to the Dictionary API, with every method synchronized on the table, as
 * Hashtable's methods are.
 */
package electric.util.dictionary;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A Dictionary whose keys compare by identity (==), not by equals.
 */
public class IdentityHashtable extends Dictionary
{
	private final Map map = new IdentityHashMap();


	public IdentityHashtable()
	{
	}


	public synchronized int size()
	{
		return map.size();
	}


	public synchronized boolean isEmpty()
	{
		return map.isEmpty();
	}


	public synchronized Enumeration keys()
	{
		// The enumerations run over a copy of the keys or values made under the lock, so later
		// puts and removes do not change an enumeration already handed out.
		return Collections.enumeration( new java.util.ArrayList( map.keySet() ) );
	}


	public synchronized Enumeration elements()
	{
		return Collections.enumeration( new java.util.ArrayList( map.values() ) );
	}


	public synchronized Object get( Object key )
	{
		return map.get( key );
	}


	public synchronized Object put( Object key, Object value )
	{
		return map.put( key, value );
	}


	public synchronized Object remove( Object key )
	{
		return map.remove( key );
	}
}
