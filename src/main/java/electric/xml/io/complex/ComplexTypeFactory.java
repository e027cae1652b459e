/*
 * Gives the fallback mapping between classes and complex or restricted types. Both directions
 * share one naming rule: the namespace is "java:" plus the package, and the local class name uses
 * '.' for '$'. A name read from a schema is therefore turned back into a class and resolved
 * through the class path.
 */
package electric.xml.io.complex;

import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.EnumerationUtil;
import electric.xml.io.simple.Restriction;

/*************************************************************************
* ComplexTypeFactory
*
* The last factory asked: an enumeration class maps to a Restriction and
* any other class to a ComplexType named after it, in the namespace
* "java:" + its package; a <simpleType> maps to a Restriction and a
* <complexType> to a ComplexType
*************************************************************************/

public class ComplexTypeFactory implements ITypeFactory
{
	/*************************************************************************
	* newType
	*************************************************************************/

	public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
	{
		// Primitives are declined.
		if ( javaClass.isPrimitive() )
			return null;

		String className = javaClass.getName();
		String packageName = Strings.getJavaPackage( className );
		// A class in the default package gets the namespace "java:".
		String namespace = "java:" + (packageName == null ? "" : packageName);
		// A nested class Outer$Inner is named "Outer.Inner".
		String name = Strings.getLocalJavaName( className ).replace( '$', '.' );
		if ( EnumerationUtil.isEnumeration( javaClass ) )
			return new Restriction( namespaces, namespace, name, javaClass );

		// The ComplexType goes into the schema of the computed namespace.
		return new ComplexType( namespaces.findSchema( namespace ), name, javaClass );
	}

	/*************************************************************************
	* newType
	*
	* A type known only by name is that of the class it is named after, if
	* there is one
	*************************************************************************/

	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
	{
		if ( !namespace.startsWith( "java:" ) )
			return null;

		String packageName = namespace.substring( 5 );
		try
		{
			// Namespace "java:a.b" with name "Outer.Inner" loads a.b.Outer$Inner; an empty package
			// loads the name alone.
			return namespaces.getTypeWithJavaClass( Class.forName( (packageName.length() == 0 ? "" : packageName + ".") + name.replace( '.', '$' ) ) );
		}
		catch ( ClassNotFoundException exception )
		{
			// An unknown class declines the name instead of failing.
			return null;
		}
	}

	/*************************************************************************
	* newType
	*************************************************************************/

	public Type newType( Namespaces namespaces, String namespace, String name, Element definition ) throws SchemaException
	{
		// Any element other than simpleType, normally complexType, becomes a ComplexType.
		if ( definition.getName().equals( "simpleType" ) )
			return new Restriction( namespaces, namespace, name, definition );

		return new ComplexType( namespaces.findSchema( namespace ), name, definition );
	}
}
