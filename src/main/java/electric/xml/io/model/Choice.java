/*
 * Treats an element group as a choice: parsing, reading and schema writing come from All, while
 * writing skips every element whose field is null.
 */
package electric.xml.io.model;

import electric.xml.Element;
import electric.xml.io.IWriter;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/*************************************************************************
* Choice
*
* Maps to an <xsd:choice> element: one field per element, and only the
* fields that are set are written
*************************************************************************/

public class Choice extends All
{
	/*************************************************************************
	* Choice
	*************************************************************************/

	public Choice( ComplexType complexType, Element element ) throws SchemaException
	{
		super( complexType, element );
	}

	/*************************************************************************
	* writeObject
	*************************************************************************/

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// Every element with a non-null field is written, so if several fields are set several
		// alternatives appear, and if none is set nothing is written.
		for ( int i=0; i<elements.length; i++ )
			if ( elements[i].getAccessor().getValue( object ) != null )
				elements[i].writeObject( writer, object );
	}

	protected String getModelName()
	{
		return "choice";
	}
}
