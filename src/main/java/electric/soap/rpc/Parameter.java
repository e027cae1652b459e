/*
 * Describes one rpc parameter by its schema Type and Java class. The Holders checks sort it by
 * direction: a plain class is input only, an Out holder is output only, and an InOut holder is
 * both. getRawObject unwraps the held value through a reflected field.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * A Parameter is one parameter of an rpc call: its Type and its Java class. A parameter
 * whose class is an Out holder is output only, an InOut holder is input and output,
 * any other is input only.
 */
public class Parameter
{
	private Type type;
	private Class javaClass;


	public Parameter( Type type, Class javaClass )
	{
		this.type = type;
		this.javaClass = javaClass;
	}


	public Type getType()
	{
		return type;
	}


	public boolean isInput()
	{
		// Only Out holders are excluded from input, so plain classes and InOut holders count as
		// input.
		return !Holders.isOut( javaClass );
	}


	public boolean isOutput()
	{
		// Any holder class, Out or InOut, is an output.
		return Holders.isHolder( javaClass );
	}


	/**
	 * @return the value held by arg for a holder parameter, else arg itself
	 */
	public Object getRawObject( Object arg )
		throws SchemaException
	{
		if ( !Holders.isHolder( javaClass ) )
		{
			// A plain parameter's argument is already the raw value.
			return arg;
		}

		try
		{
			// The held value is read through the holder's reflected field.
			return Holders.getField( javaClass ).get( arg );
		}
		catch ( Exception exception )
		{
			// Any failure of the reflective read is reported as a SchemaException naming the
			// holder class.
			throw new SchemaException( "cannot read holder " + javaClass.getName() + ": " + exception );
		}
	}
}
