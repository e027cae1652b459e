/*
 * Shows two uses of the library from end to end. First, for each public method of Calculator it
 * builds an Operation, writes it under a wsdl:definitions root and prints that document as UTF-8.
 * Then it fills a Point, writes it through LiteralWriter under a values root and turns that
 * document into bytes. It parses those bytes into a fresh Document and reads the point element
 * back into a new Point through LiteralReader. Each part builds its own tree.
 */
package example;

import electric.wsdl.Operation;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.lang.reflect.Method;

/**
 * Uses the library as a caller would: builds the rpc-style WSDL operations of a small
 * interface and writes them out, then writes a small bean through the literal writer and
 * reads it back.
 */
public class Example
{
  public interface Calculator
  {
    int add( int a, int b );

    String echo( String text );
  }

  public static class Point
  {
    public int x;
    public int y;
    public String label;
  }

  public static void main( String[] args ) throws Exception
  {
    // the rpc-style operations of Calculator, written as WSDL <operation> elements
    WSDL wsdl = new WSDL();
    Document definitions = new Document();
    Element root = definitions.newRoot();
    root.setName( "wsdl", "definitions" );
    definitions.addPotentialNamespacePrefix( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
    // Class.getMethods returns the interface's methods in no fixed order, so the operations may
    // print in any order.
    Method[] methods = Calculator.class.getMethods();
    for ( int i = 0; i < methods.length; i++ )
      new Operation( wsdl, "urn:calculator", methods[ i ], 0, "", "Result", true, true ).writeWSDL( root );
    System.out.println( new String( definitions.getBytes(), "UTF-8" ) );

    // a bean written through the literal writer and read back
    Point point = new Point();
    point.x = 3;
    point.y = 4;
    point.label = "corner";
    Document document = new Document();
    Element values = document.newRoot();
    values.setName( null, "values" );
    new LiteralWriter( values, new Namespaces() ).writeObject( "point", point );
    byte[] bytes = document.getBytes();
    System.out.println( new String( bytes, "UTF-8" ) );

    Element parsed = new Document( bytes ).getRoot();
    Point read = (Point) new LiteralReader( parsed, new Namespaces() ).readObject( "point", Point.class );
    System.out.println( "read back: x=" + read.x + " y=" + read.y + " label=" + read.label );
  }
}
