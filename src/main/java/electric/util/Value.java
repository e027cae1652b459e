package electric.util;

/**
 * A mutable box for the object being read. It stays empty (null) until a reader sets it, and
 * can be made ahead of time, for example for a SOAP id whose element comes later.
 */
public class Value
{
	private Object object;
	private Class  type;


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
		this.type   = null;
	}


	/**
	 * Sets the object together with the type it stands for, such as short.class for a Short.
	 */
	public void setObject( Object object, Class type )
	{
		this.object = object;
		this.type   = type;
	}
}
