/*
 * Holds three fixed namespace strings behind static getters: the XML Schema namespace, the
 * namespace of the mapping attributes and the one bound to the tme prefix. Callers read them only
 * through the getters because the constants are private.
 */
package electric.xml.io.schema;

/**
 * The namespaces the schema code works with.
 */
public class SchemaProperties
{
	private static final String DEFAULT_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String TME_NAMESPACE  = "urn:electric:types";
	private static final String TME_MAP        = "urn:electric:map";


	/**
	 * @return the XML Schema namespace; xsi is this value plus "-instance"
	 */
	public static String getDefaultSchema()
	{
		return DEFAULT_SCHEMA;
	}


	/**
	 * @return the namespace of the map:class, map:dominant and map:factory attributes
	 */
	public static String getTmeMap()
	{
		return TME_MAP;
	}


	/**
	 * @return the namespace bound to the "tme" prefix
	 */
	public static String getTmeNamespace()
	{
		return TME_NAMESPACE;
	}
}
