/*
 * Holds the target namespace of one schema, the Namespaces registry it belongs to, and whether its
 * local elements are qualified.
 */
package electric.xml.io.schema;

import electric.xml.io.Namespaces;

/**
 * The schema of one target namespace. It belongs to a Namespaces, through which its types
 * reach the other types.
 */
public class Schema
{
	private Namespaces namespaces;
	private String targetNamespace;
	/**
	 * False until setQualifyElements is called, so local elements are unqualified by default.
	 */
	private boolean qualifyElements;

	public Schema( Namespaces namespaces, String targetNamespace )
	{
		this.namespaces = namespaces;
		this.targetNamespace = targetNamespace;
	}

	public String getTargetNamespace()
	{
		return targetNamespace;
	}

	public Namespaces getNamespaces()
	{
		return namespaces;
	}

	/**
	 * @param qualifyElements true if local elements are in the target namespace
	 * (elementFormDefault="qualified")
	 */
	public void setQualifyElements( boolean qualifyElements )
	{
		this.qualifyElements = qualifyElements;
	}
}
