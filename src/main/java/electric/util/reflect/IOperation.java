/*
 * Implemented by MethodOperation, which reads both values from a reflected Method.
 */
package electric.util.reflect;

/**
 * An operation that can be looked up like a Java method: by its method name and the types of its
 * parameters.
 */
public interface IOperation
{
	String getMethodName();

	Class[] getParameterTypes();
}
