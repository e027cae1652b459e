/*
 * Detects the asynchronous-call marker by type alone; only the last parameter counts, so Async
 * anywhere else in the list does not make a method asynchronous.
 */
package electric.util.async;

/**
 * The marker a method takes as its last parameter to be called asynchronously: such a method
 * is published as a one-way operation, and the marker itself is never sent.
 */
public class Async
{
	/**
	 * @return true if the last of the parameter types is Async (or a subclass of it)
	 */
	public static boolean isAsyncSignature( Class[] parameterTypes )
	{
		return parameterTypes.length > 0 && Async.class.isAssignableFrom( parameterTypes[ parameterTypes.length - 1 ] );
	}
}
