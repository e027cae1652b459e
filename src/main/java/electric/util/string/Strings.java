/*
 * Small string helpers for lenient boolean parsing and for splitting a dotted Java class name into
 * its package and simple name.
 */
package electric.util.string;

/**
 * String helpers.
 */
public class Strings
{
	/**
	 * @return true for "true" or "1", false for "false" or "0" (any case), else defaultValue
	 */
	public static boolean getBoolean( String value, boolean defaultValue )
	{
		if ( value == null )
		{
			return defaultValue;
		}

		// Trimming first makes " TRUE " read as true, while words such as "yes" fall through to
		// defaultValue.
		value = value.trim();

		if ( value.equalsIgnoreCase( "true" ) || value.equals( "1" ) )
		{
			return true;
		}

		if ( value.equalsIgnoreCase( "false" ) || value.equals( "0" ) )
		{
			return false;
		}

		return defaultValue;
	}


	/**
	 * @return the package of a class name, or null when it has none
	 */
	public static String getJavaPackage( String className )
	{
		int dot = className.lastIndexOf( '.' );

		// "a.b.C" gives "a.b". With no dot, lastIndexOf is -1, so getLocalJavaName starts at 0 and
		// keeps the whole name.
		return (dot == -1 ? null : className.substring( 0, dot ));
	}


	/**
	 * @return the class name without its package
	 */
	public static String getLocalJavaName( String className )
	{
		return className.substring( className.lastIndexOf( '.' ) + 1 );
	}
}
