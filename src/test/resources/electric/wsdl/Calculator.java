package electric.wsdl;

import electric.soap.SOAPException;
import electric.util.async.Async;

public interface Calculator
{
  /**
   * Adds two numbers.
   * @param a the first
   * @return the sum
   */
  int add( int a, int b );

  void split( int whole, IntOut half, StringInOut label );

  int check( int value ) throws Overflow, SOAPException;

  void send( String text, Async async );

  int total( Async async );

  void log( IntOut count, Async async );

  class IntOut { public int value; }

  class StringInOut { public String value; }

  class Overflow extends Exception { }
}
