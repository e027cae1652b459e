/*
 * Base for the collection types in this package: each converts its collection to or from Object
 * arrays and passes them through writeArray and readArray, which share one lazily looked-up
 * object-array Type.
 */
package electric.xml.io.collections.sun;

import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/**
* representation of how the parent of all collections types are stored ...
*/
public abstract class CollectionType
	extends Type
{
	protected static final Object[] NO_OBJECTS = new Object[] {};

	protected static final Class OBJECT_ARRAY_CLASS = (new Object[]{}).getClass();

	protected Type objectArrayType;

	{
		// Runs for every subclass instance before its constructor body.
		setInhibit( true );
	}

	private Type getObjectArrayType()
	{
		if ( objectArrayType != null )
		{
			return objectArrayType;
		}

		try
		{
			// If the lookup throws SchemaException the field stays null, null is returned, and the
			// next call tries again.
			objectArrayType = getType( OBJECT_ARRAY_CLASS );
		}
		catch( SchemaException e )
		{
		}

		return objectArrayType;
	}

	public void addDependencies( Vector dependencies )
	{
		try
		{
			dependencies.addElement( getType( OBJECT_ARRAY_CLASS ) );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public void writeArray( IWriter writer, String name, Object[] objects )
		throws IOException
	{
		writer.writeObject( name, objects, getObjectArrayType() );
	}

	public Object[] readArray( IReader reader, String name )
		throws IOException
	{
		// A missing child yields the shared empty array, so the subclass read loops add nothing.
		IReader elementsReader = reader.getReader( name );
		if ( elementsReader == null )
		{
			return NO_OBJECTS;
		}

		return (Object[]) elementsReader.readObject( getObjectArrayType() );
	}
}
