/*
 * Lets the schema code treat the whole object as the entry's value. A get returns the object
 * unchanged, and a set replaces the object held by the holder.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.xml.io.schema.SchemaElement;

/*************************************************************************
* ObjectAccessor
*
* The accessed value is the whole object, not a field of it
*************************************************************************/

public class ObjectAccessor implements IAccessor
{
	/*************************************************************************
	* ObjectAccessor
	*************************************************************************/

	public ObjectAccessor( SchemaElement element )
	{
		// the element is the whole object, so nothing about it is needed
	}

	/*************************************************************************
	* getValue
	*************************************************************************/

	public Object getValue( Object object )
	{
		// The value is the object itself, so this never throws.
		return object;
	}

	/*************************************************************************
	* setValue
	*************************************************************************/

	public void setValue( Value holder, Object value )
	{
		// Replaces the holder's object instead of changing a field of it.
		holder.setObject( value );
	}
}
