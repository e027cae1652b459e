/*
 * Provides property bags: one shared application context and one lazily created context per
 * thread. Each instance keeps its properties in a Hashtable behind synchronized methods. A null
 * value means removal, since a Hashtable cannot store null. The typed getters convert on read, and
 * getProperties returns multi-valued entries, stored as a Vector, as a copy.
 */
package electric.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A property bag. There is one application context per JVM and one context per thread. A
 * context is shared and may serve as a lock.
 */
public class Context
{
	private static final Context application = new Context();

	/**
	 * initialValue runs the first time a thread calls thread(), so each thread gets its own
	 * Context on demand.
	 */
	private static final ThreadLocal threadContext = new ThreadLocal()
	{
		protected Object initialValue()
		{
			return new Context();
		}
	};

	private final Hashtable properties = new Hashtable();


	/**
	 * @return the application-wide context
	 */
	public static Context application()
	{
		return application;
	}


	/**
	 * @return the context of the current thread
	 */
	public static Context thread()
	{
		return (Context) threadContext.get();
	}


	/**
	 * @return the property of the given context, or null when the context or the property is absent
	 */
	public static Object getProperty( Context context, String key )
	{
		// A static form that accepts a null context and returns null for it.
		return (context == null ? null : context.getProperty( key ));
	}


	public synchronized Object getProperty( String key )
	{
		return properties.get( key );
	}


	/**
	 * @return the property as a String, or null when absent
	 */
	public synchronized String getStringProperty( String key )
	{
		Object value = properties.get( key );

		return (value == null ? null : value.toString());
	}


	/**
	 * @return the property as an int (an Integer or a numeric String), else defaultValue
	 */
	public synchronized int getIntProperty( String key, int defaultValue )
	{
		Object value = properties.get( key );

		// Any Number works: a Long 5 gives 5, and a Double 2.9 truncates to 2 through intValue.
		if ( value instanceof Number )
		{
			return ((Number) value).intValue();
		}

		try
		{
			// Text is trimmed before parsing, so " 42 " gives 42, while "abc" or "4.2" fall back
			// to defaultValue.
			return (value == null ? defaultValue : Integer.parseInt( value.toString().trim() ));
		}
		catch ( NumberFormatException exception )
		{
			return defaultValue;
		}
	}


	/**
	 * Replaces the property. A null value removes it.
	 */
	public synchronized void setProperty( String key, Object value )
	{
		// Hashtable cannot hold null, so a null value removes the key instead.
		if ( value == null )
		{
			properties.remove( key );
		}
		else
		{
			properties.put( key, value );
		}
	}


	public synchronized void removeProperty( String key )
	{
		properties.remove( key );
	}


	/**
	 * @return every value stored under key: the elements of a Vector, else the single value;
	 * empty when there is none. The application context is not consulted.
	 */
	public synchronized Enumeration getProperties( String key )
	{
		// The values are copied into a fresh Vector, so the returned enumeration is unaffected by
		// later changes.
		Object value = properties.get( key );
		Vector values = new Vector();

		if ( value instanceof Vector )
		{
			values.addAll( (Vector) value );
		}
		else if ( value != null )
		{
			values.addElement( value );
		}

		return values.elements();
	}
}
