/*
 * Base for this package's collection mappers. Each subclass reduces its collection to one or two
 * Object arrays and passes them through writeArray and readArray, which share a lazily looked-up
 * Object[] type that addDependencies also reports.
 */
package electric.xml.io.collections.net;

import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

public abstract class CollectionType extends Type
{
/**
 * Shared zero-length result that readArray returns when the named child is absent. Because it has
 * no slots, sharing it between callers cannot leak data.
 */
protected static final Object  NO_OBJECTS[] = new Object[0];  
protected static final Class   OBJECT_ARRAY_CLASS = NO_OBJECTS.getClass();

protected Type objectArrayType;

  
public CollectionType()
  {
  setInhibit( true );
  }

private Type getObjectArrayType()
  {
  // Caches the lookup. If getType throws, the field stays null, null is returned, and the next
  // call tries again.
  if ( objectArrayType != null )
    return objectArrayType;
  
  try
    {
    objectArrayType = getType( OBJECT_ARRAY_CLASS );    
    }
  catch ( SchemaException e )
    {
    }
  return objectArrayType;
  }
  
public void addDependencies( Vector types ) throws SchemaException
  {
  try
  {
	  types.addElement( getObjectArrayType() );
  }
  catch(Exception e)
  {
	  e.printStackTrace();
  }
  }

public void writeArray( IWriter writer, String name, Object object[] ) throws IOException
  {
  writer.writeObject( name, object, getObjectArrayType() );
  }
  
public Object[] readArray( IReader reader, String name ) throws IOException
  {
  IReader elements = reader.getReader( name );
  if ( elements == null )
    return NO_OBJECTS;
  return (Object[])elements.readObject( getObjectArrayType() );
  }

}
