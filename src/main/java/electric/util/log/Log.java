/*
 * Every path ends in log(String, Object), which prints "[event] message"; a null event writes
 * nothing.
 */
package electric.util.log;

/**
 * Writes log events as lines to System.err, each line starting with its event.
 */
public class Log
{
	/**
	 * @return true if the event is written; every non-null event is
	 */
	public static boolean isLogging( String event )
	{
		return event != null;
	}


	public static void log( String event, Object message )
	{
		if ( isLogging( event ) )
		{
			System.err.println( "[" + event + "] " + message );
		}
	}


	public static void log( String event, String message, Throwable throwable )
	{
		// Only the throwable's toString is written, never its stack trace.
		log( event, message + ": " + throwable );
	}


	public static void logException( Throwable throwable )
	{
		log( ILoggingConstants.EXCEPTION_EVENT, throwable );
	}
}
