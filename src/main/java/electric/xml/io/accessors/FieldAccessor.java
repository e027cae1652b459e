/*
 * Reads and writes one public field, found by name through reflection on the object's runtime
 * class each time it is used, so the same accessor serves subclasses that inherit the field.
 */
package electric.xml.io.accessors;

import electric.util.Value;

import java.io.IOException;
import java.lang.reflect.Field;

/*************************************************************************
* FieldAccessor
*
* The accessed value is the public field of the given name, looked up
* in the class of each object
*************************************************************************/

public class FieldAccessor implements IAccessor
{
	/*************************************************************************
	* FieldAccessor
	*************************************************************************/

	public FieldAccessor( String name )
	{
		this.name = name;
	}

	/*************************************************************************
	* getValue
	*************************************************************************/

	public Object getValue( Object object ) throws IOException
	{
		// getField finds only public fields, including inherited ones. Any failure, including a
		// null object or a missing field, is rethrown as an IOException with the cause in its
		// message.
		try { return object.getClass().getField( name ).get( object ); }
		catch ( Exception exception ) { throw new IOException( "cannot get field " + name + ": " + exception ); }
	}

	/*************************************************************************
	* setValue
	*************************************************************************/

	public void setValue( Value holder, Object value ) throws IOException
	{
		// The object to change is the one currently held by holder, not holder itself.
		Object object = holder.getObject();
		try
		{
			// A null value is skipped for a primitive field, so that field keeps its current
			// value; a non-null wrapper is unwrapped by Field.set.
			Field field = object.getClass().getField( name );
			// an absent primitive keeps its default
			if ( value != null || !field.getType().isPrimitive() )
				field.set( object, value );
		}
		catch ( Exception exception ) { throw new IOException( "cannot set field " + name + ": " + exception ); }
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private String name;
}
