package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/**
* Represents the XML Schema built-in "short" type, mapped to the java short type.
*/

public final class ShortType extends SimpleType
{
  /**
  * construct a short type in the default schema namespace
  */
  public ShortType()
  {
    // Defaults to the built-in schema namespace.
    this( SchemaProperties.getDefaultSchema() );
  }

  public ShortType( String namespace )
  {
    super( namespace, "short", short.class );
  }
  
  public Class getJavaClass()
  {
    return short.class;
  }

  public boolean isStandard()
  {
    return true;
  }

  /**
   * Values are primitives and are always written inline, never shared by reference.
   */
  public boolean isMultiReference()
  {
    return false;
  }
    
  public void writeObject( IWriter writer, Object object )  throws IOException
  {
    writer.writeShort( ((Short)object).shortValue() );
  }
  
  public void readObject( IReader reader, Value value )  throws IOException
  {
    // Passes short.class so the value records the primitive type, not Short.
    value.setObject( new Short(reader.readShort()), short.class );
  }
}
