/*
 * Static shortcuts that each forward to Context.thread(), so a key set through either name is read
 * or removed through the other alike.
 */
package electric.glue.context;

import electric.util.Context;

/**
 * Properties of the current thread: the store of Context.thread() under a second name.
 */
public class ThreadContext
{
	public static Object getProperty( String key )
	{
		return Context.thread().getProperty( key );
	}


	public static void setProperty( String key, Object value )
	{
		Context.thread().setProperty( key, value );
	}


	public static void removeProperty( String key )
	{
		Context.thread().removeProperty( key );
	}
}
