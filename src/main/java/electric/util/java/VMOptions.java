/*
 * Lets callers rely on Throwable causes without checking the running Java version.
 */
package electric.util.java;

/**
 * Features of the running virtual machine.
 */
public class VMOptions
{
	/**
	 * @return true: every Throwable has had a cause since Java 1.4
	 */
	public static boolean supportsCauseOnThrowable()
	{
		return true;
	}
}
