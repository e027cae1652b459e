package electric.xml.io.accessors;

import electric.util.Value;

import java.io.IOException;

/*************************************************************************
* IAccessor
*
* Gets and sets the value a schema entry stands for in the object that
* holds it
*************************************************************************/

public interface IAccessor
{
	/*************************************************************************
	* getValue
	*
	* @return the entry's value in the given object
	*************************************************************************/

	Object getValue( Object object ) throws IOException;

	/*************************************************************************
	* setValue
	*
	* Stores the entry's value into the object held by holder
	*************************************************************************/

	void setValue( Value holder, Object value ) throws IOException;
}
