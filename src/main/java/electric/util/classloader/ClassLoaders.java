/*
 * Loads classes, and reads or sets the loader, through the current thread's context class loader,
 * so the loader used depends on which thread calls.
 */
package electric.util.classloader;

/**
 * Class loading through the context class loader of the current thread.
 */
public final class ClassLoaders
{
	public static ClassLoader getContextClassLoader()
	{
		return Thread.currentThread().getContextClassLoader();
	}


	public static void setContextClassLoader( ClassLoader loader )
	{
		Thread.currentThread().setContextClassLoader( loader );
	}


	/**
	 * Loads through the context class loader, or through the loader of this class when the thread
	 * has none.
	 */
	public static Class loadClass( String className )
		throws ClassNotFoundException
	{
		ClassLoader loader = getContextClassLoader();

		// A thread may have no context loader; the fallback keeps loadClass from dereferencing
		// null.
		if ( loader == null )
		{
			loader = ClassLoaders.class.getClassLoader();
		}

		return loader.loadClass( className );
	}
}
