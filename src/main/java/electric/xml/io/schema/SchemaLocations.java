/*
 * Adds xsd import elements to a schema element, at most one per namespace, using the schema's own
 * XSD prefix.
 */
package electric.xml.io.schema;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Type;

/**
 * Imports of other namespaces into a schema.
 */
public class SchemaLocations
{
	/**
	 * Adds <import namespace="..."> to the schema element unless it imports that namespace
	 * already; a null location writes no schemaLocation.
	 */
	public static void appendImport( Element schema, String namespace, String location )
	{
		// Existing imports are scanned first, and a matching namespace attribute ends the call, so
		// repeated calls for one namespace leave a single import. The namespace must not be null,
		// since equals is called on it.
		for ( Elements imports = schema.getElements( "import" ); imports.hasMoreElements(); )
		{
			if ( namespace.equals( imports.next().getAttributeValue( "namespace" ) ) )
			{
				return;
			}
		}
		Element element = schema.addElement( Type.getXSDPrefix( schema ), "import" );
		element.setAttribute( "namespace", namespace );
		if ( location != null )
		{
			element.setAttribute( "schemaLocation", location );
		}
	}
}
