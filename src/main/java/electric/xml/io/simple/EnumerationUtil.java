/*
 * Detects and generates Java classes that follow the enumeration pattern. isEnumeration requires a
 * public getValue() and a public static fromString(String). writeJava emits, for each schema
 * value, a raw-value constant and an instance constant that wraps it, plus a fromString that
 * compares each constant's String.valueOf form with the text. toIdentifier gives the one Java name
 * that both constants are built from.
 */
package electric.xml.io.simple;

import electric.util.java.JavaSource;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import javax.lang.model.SourceVersion;

/**
 * An enumeration class holds its values in public static "_x" fields, gives an instance's value
 * with getValue() and the instance for a text with the static fromString(String).
 */

public final class EnumerationUtil
{
  private static final Class[] ONE_STRING = new Class[]{ String.class };

  /**
  * return true if the class follows the enumeration pattern
  */
  public static boolean isEnumeration( Class javaClass )
  {
    try
    {
      javaClass.getMethod( "getValue", new Class[ 0 ] );
      Method fromString = javaClass.getMethod( "fromString", ONE_STRING );
      return Modifier.isStatic( fromString.getModifiers() );
    }
    catch( NoSuchMethodException e )
    {
      return false;
    }
  }

  /**
  * generate an enumeration class with one "_x" value field and one instance per value
  */
  public static void writeJava( JavaSource source, String localName, String packageName, Class baseJavaClass, String[] values )
  {
    boolean primitive = baseJavaClass.isPrimitive();
    String valueType = primitive ? baseJavaClass.getName() : "String";
    // Numeric literals need a type suffix here: a long value 5 is written 5L and a float 1.5 is
    // written 1.5f. Int, double, byte and boolean values use the text as given.
    String suffix = baseJavaClass == long.class ? "L" : baseJavaClass == float.class ? "f" : "";

    source.setPackageName( packageName );
    source.setClass( "public class " + localName );
    source.addInterface( "java.io.Serializable" );

    StringBuffer fromString = new StringBuffer( "  public static " + localName + " fromString( String text )\n  {\n" );
    for( int i=0; i<values.length; i++ )
    {
      String id = toIdentifier( values[ i ] );
      // String values are quoted, with backslashes escaped before quotes, so a"b is written
      // "a\"b". Primitive values go in unquoted and must already be valid Java literals.
      String literal = primitive ? values[ i ] + suffix : "\"" + values[ i ].replace( "\\", "\\\\" ).replace( "\"", "\\\"" ) + "\"";
      source.addField( "public static final " + valueType + " _" + id + " = " + literal + ";" );
      source.addField( "public static final " + localName + " " + id + " = new " + localName + "( _" + id + " );" );
      // fromString checks the values in declaration order and returns the first match. For a
      // double declared from the value 1, String.valueOf gives "1.0", so the text "1.0" matches
      // and "1" does not.
      fromString.append( "    if( String.valueOf( _" + id + " ).equals( text ) )\n      return " + id + ";\n" );
    }

    source.addField( "private " + valueType + " _value_;" );
    source.addMethod( "  protected " + localName + "( " + valueType + " value )\n  {\n    _value_ = value;\n  }" );
    source.addMethod( "  public " + valueType + " getValue()\n  {\n    return _value_;\n  }" );
    source.addMethod( fromString + "    throw new IllegalArgumentException( text );\n  }" );
    source.addMethod( "  public String toString()\n  {\n    return String.valueOf( _value_ );\n  }" );
  }

  /**
  * the value made a Java identifier: other characters become '_', and a leading digit or a
  * keyword gets "value"
  */
  static String toIdentifier( String value )
  {
    StringBuffer buffer = new StringBuffer();
    for( int i=0; i<value.length(); i++ )
      buffer.append( Character.isJavaIdentifierPart( value.charAt( i )) ? value.charAt( i ) : '_' );

    // For example, 1st becomes value1st, a-b becomes a_b, class becomes valueclass, and an empty
    // value becomes value.
    if( buffer.length() == 0 || !Character.isJavaIdentifierStart( buffer.charAt( 0 )) || SourceVersion.isKeyword( buffer ))
      buffer.insert( 0, "value" );

    return buffer.toString();
  }
}
