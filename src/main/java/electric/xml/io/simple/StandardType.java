/*
 * Maps the built-in schema types to Java values. Writing uses toString, or Base64 for byte arrays.
 * Reading chooses a parser from the Java class given at construction.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Base64;

/**
* A built-in XML Schema type whose value is its text: string, int, long, float, double, byte,
* boolean, or base64Binary for byte[].
*/

public final class StandardType extends SimpleType
{
  public StandardType( String namespace, String name, Class javaClass )
  {
    super( namespace, name, javaClass );
  }

  public boolean isStandard()
  {
    return true;
  }

  /**
   * Values are written inline, never shared by reference.
   */
  public boolean isMultiReference()
  {
    return false;
  }

  public void writeObject( IWriter writer, Object object )  throws IOException
  {
    // The basic Base64 encoder is used, which emits no line breaks.
    writer.writeText( object instanceof byte[] ? Base64.getEncoder().encodeToString( (byte[])object ) : object.toString() );
  }

  public void readObject( IReader reader, Value value )  throws IOException
  {
    // Reading uses the MIME decoder for byte[], which skips line breaks and other non-Base64
    // characters, so wrapped text still decodes.
    String text = reader.readText();
    Class javaClass = getJavaClass();

    // Numeric and boolean text is trimmed before parsing, and text that does not parse throws
    // NumberFormatException from valueOf. Only "true" and "1" read as true; everything else is
    // false. Any other class, such as String, keeps the text untrimmed.
    if( javaClass == int.class )
      value.setObject( Integer.valueOf( text.trim() ), int.class );
    else if( javaClass == long.class )
      value.setObject( Long.valueOf( text.trim() ), long.class );
    else if( javaClass == float.class )
      value.setObject( Float.valueOf( text.trim() ), float.class );
    else if( javaClass == double.class )
      value.setObject( Double.valueOf( text.trim() ), double.class );
    else if( javaClass == byte.class )
      value.setObject( Byte.valueOf( text.trim() ), byte.class );
    else if( javaClass == boolean.class )
      value.setObject( Boolean.valueOf( text.trim().equals( "true" ) || text.trim().equals( "1" )), boolean.class );
    else if( javaClass == byte[].class )
      value.setObject( Base64.getMimeDecoder().decode( text ));
    else
      value.setObject( text );
  }
}
