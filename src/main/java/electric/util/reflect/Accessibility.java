/*
 * canSetAccessible asks whether java.base opens java.lang to this class's module. setAccessible
 * changes the flag of all the fields in one call, and without that opening it can fail with
 * InaccessibleObjectException.
 */
package electric.util.reflect;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;

/**
 * Reflective access to private members of the JDK's own classes. On Java 9 and later this works
 * only when the JVM opens java.lang to this code (--add-opens java.base/java.lang=ALL-UNNAMED).
 */
public class Accessibility
{
	/**
	 * @return true if java.lang is open to this class, so its private fields can be made accessible
	 */
	public static boolean canSetAccessible()
	{
		return Object.class.getModule().isOpen( "java.lang", Accessibility.class.getModule() );
	}


	public static void setAccessible( Field[] fields, boolean flag )
	{
		AccessibleObject.setAccessible( fields, flag );
	}
}
