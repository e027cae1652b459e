/*
 * Separates naming a class from creating it, so a caller can choose the class loader before
 * calling newInstance.
 */
package electric.util.constructor;

/**
 * Makes objects of one class, loaded through a class loader that can be set.
 */
public interface IInstantiator
{
	String getClassName();

	/**
	 * @param loader the loader of the class; null for the default loading
	 */
	void setClassLoader( ClassLoader loader );

	Object newInstance()
		throws Exception;
}
