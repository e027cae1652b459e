/*
 * A one-slot holder for an object being read, which can be created before its content is known and
 * set later.
 */
package electric.util;

/**
 * A mutable box for the object being read. It stays empty (null) until a reader sets it, and
 * can be made ahead of time, for example for a SOAP id whose element comes later.
 */
public class Value
{
	/**
	 * Null until setObject is called.
	 */
	private Object object;


	public Value()
	{
	}


	public Object getObject()
	{
		return object;
	}


	public void setObject( Object object )
	{
		this.object = object;
	}


	/**
	 * Sets the object; type, the class it stands for (such as short.class for a Short), is not kept.
	 */
	public void setObject( Object object, Class type )
	{
		// The type argument is ignored; only the object is stored.
		this.object = object;
	}
}
