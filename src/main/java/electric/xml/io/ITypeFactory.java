package electric.xml.io;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

/**
 * Makes the types of a Namespaces. Each method returns null when the factory does not handle
 * the request, so the next factory is asked.
 */
public interface ITypeFactory
{
	/**
	 * @return a new type for the Java class
	 */
	Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException;

	/**
	 * @return a new type known only by its namespace and name
	 */
	Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException;

	/**
	 * @return a new type read from definition, a (possibly anonymous) complexType element
	 */
	Type newType( Namespaces namespaces, String namespace, String name, Element definition ) throws SchemaException;
}
