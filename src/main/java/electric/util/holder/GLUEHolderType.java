/*
 * Decides holder roles from the class name plus a public "value" field, and builds the class names
 * and Java source of holders for a type name, so generated holders and later detection follow one
 * naming rule.
 */
package electric.util.holder;

import electric.holder.IHolderType;

import java.lang.reflect.Field;

/**
 * The default holder rule, by name: a class whose name ends in "InOut" is an InOut holder, one
 * whose name ends in "Out" otherwise is an Out holder, and the public field "value" carries the
 * value; a class without that field is no holder. The holders for a type are named after it
 * in this package: electric.util.holder.intOut, electric.util.holder.StringInOut,
 * electric.util.holder.intArrayOut for int[].
 */
public class GLUEHolderType implements IHolderType
{
	public boolean isHolder( Class type )
	{
		try
		{
			// getField throws instead of returning null when there is no public value field, so
			// the catch is what gives false.
			return type.getName().endsWith( "Out" ) && getField( type ) != null;
		}
		catch ( NoSuchFieldException exception )
		{
			return false;
		}
	}


	public boolean isOut( Class type )
	{
		return isHolder( type ) && !isInOut( type );
	}


	public boolean isInOut( Class type )
	{
		return isHolder( type ) && type.getName().endsWith( "InOut" );
	}


	public Field getField( Class type )
		throws NoSuchFieldException
	{
		return type.getField( "value" );
	}


	public String getOutHolderClassName( String type )
	{
		return "electric.util.holder." + getLocalName( type ) + "Out";
	}


	public String getInOutHolderClassName( String type )
	{
		return "electric.util.holder." + getLocalName( type ) + "InOut";
	}


	public String getOutHolderJava( String type )
	{
		return getJava( getLocalName( type ) + "Out", type );
	}


	public String getInOutHolderJava( String type )
	{
		return getJava( getLocalName( type ) + "InOut", type );
	}


	private static String getLocalName( String type )
	{
		// Drops the package and turns each [] into Array: java.lang.String[] gives StringArray,
		// and int[][] gives intArrayArray.
		return type.substring( type.lastIndexOf( '.' ) + 1 ).replace( "[]", "Array" );
	}


	private static String getJava( String name, String type )
	{
		// The generated class has the public value field, a no-argument constructor and a
		// constructor that sets value.
		return "package electric.util.holder;\n\n"
			+ "public class " + name + "\n{\n"
			+ "\tpublic " + type + " value;\n\n"
			+ "\tpublic " + name + "()\n\t{\n\t}\n\n"
			+ "\tpublic " + name + "( " + type + " value )\n\t{\n\t\tthis.value = value;\n\t}\n}\n";
	}
}
