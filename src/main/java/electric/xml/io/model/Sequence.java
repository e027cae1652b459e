/*
 * The sequence form of All, sharing its parsing, reading and writing and writing only sequence as
 * the group name.
 */
package electric.xml.io.model;

import electric.xml.Element;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaException;

/*************************************************************************
* Sequence
*
* Maps to an <xsd:sequence> element: like All, with the elements in order
*************************************************************************/

public class Sequence extends All
{
	/*************************************************************************
	* Sequence
	*************************************************************************/

	public Sequence( ComplexType complexType )
	{
		super( complexType );
	}

	/*************************************************************************
	* Sequence
	*************************************************************************/

	public Sequence( ComplexType complexType, Element element ) throws SchemaException
	{
		super( complexType, element );
	}

	/**
	 * Order is kept only on writing, from the element array; reading still finds each child by
	 * name, so out-of-order input is accepted.
	 */
	protected String getModelName()
	{
		return "sequence";
	}
}
