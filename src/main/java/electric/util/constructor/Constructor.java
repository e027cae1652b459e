/*
 * Holds a class name, parameter types and argument values, and turns them into an object only when
 * newInstance is called. The class is therefore loaded late, through whatever loader is set at
 * that moment. The types choose the constructor, and the values are passed to it in the same
 * order.
 */
package electric.util.constructor;

import electric.util.classloader.ClassLoaders;

/**
 * Makes objects through the public constructor of a class that takes the given types, passing the
 * given values.
 */
public class Constructor implements IInstantiator
{
	private String className;
	private Class[] types;
	private Object[] values;
	private ClassLoader classLoader;


	public Constructor( String className, Class[] types, Object[] values )
	{
		this.className = className;
		this.types = types;
		this.values = values;
	}


	public String getClassName()
	{
		return className;
	}


	public void setClassLoader( ClassLoader classLoader )
	{
		this.classLoader = classLoader;
	}


	/**
	 * Loads the class through the class loader, or through ClassLoaders when none is set.
	 */
	public Object newInstance()
		throws Exception
	{
		Class type = (classLoader == null ? ClassLoaders.loadClass( className ) : classLoader.loadClass( className ));
		// getConstructor finds only public constructors; if none matches, NoSuchMethodException
		// leaves newInstance.
		java.lang.reflect.Constructor constructor = type.getConstructor( types );

		return constructor.newInstance( values );
	}
}
