/*
 * Keeps the namespace and processContents attributes of an anyAttribute element so that
 * writeSchema can reproduce it. Its Java, write and read hooks are empty.
 */
package electric.xml.io.complex.any;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

/*************************************************************************
* AnyAttributeHandler
*
* Maps to an <xsd:anyAttribute> element. Attributes it admits have no
* field in the Java class, so none is generated, written or read; the
* element itself is written back to the schema.
*************************************************************************/

public class AnyAttributeHandler
{
	/*************************************************************************
	* AnyAttributeHandler
	*
	* @param Type - the complexType or complexContent holding the element
	*************************************************************************/

	public AnyAttributeHandler( Element element, Type owner )
	{
		namespace = element.getAttributeValue( "namespace" );
		// Either value may be null when the attribute is absent from the source element.
		processContents = element.getAttributeValue( "processContents" );
	}

	public void writeJava( JavaSource source )
	{
	}

	/*************************************************************************
	* writeSchema
	*************************************************************************/

	public void writeSchema( Element element, boolean includeMapping )
	{
		// Added as a child of the given element, under the XSD prefix in scope there.
		Element anyAttribute = element.addElement( Type.getXSDPrefix( element ), "anyAttribute" );
		// Only attributes present in the source are written back, so absent ones keep their schema
		// defaults.
		if ( namespace != null )
			anyAttribute.setAttribute( "namespace", namespace );

		if ( processContents != null )
			anyAttribute.setAttribute( "processContents", processContents );
	}

	/**
	 * Empty, like readObject below, so no attribute admitted by the wildcard is ever written or
	 * kept.
	 */
	public void writeObject( IWriter writer, Object object )
	{
	}

	public void readObject( IReader reader, Value value )
	{
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private String namespace;
	private String processContents;
}
