/*
 * Adapts a reflected Method to IOperation by passing its name and parameter types straight
 * through.
 */
package electric.util.reflect;

import java.lang.reflect.Method;

/**
 * The operation of a Java method.
 */
public class MethodOperation implements IOperation
{
	private Method method;


	public MethodOperation( Method method )
	{
		this.method = method;
	}


	public String getMethodName()
	{
		return method.getName();
	}


	public Class[] getParameterTypes()
	{
		return method.getParameterTypes();
	}
}
