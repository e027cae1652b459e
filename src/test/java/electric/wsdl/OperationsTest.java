/*
 * Checks that Operations keeps overloaded operations apart and finds them by Method, by name and
 * parameter types, or by name and argument count. When nothing matches, NoSuchMethodException
 * carries the requested name.
 */
package electric.wsdl;

import electric.util.reflect.IOperation;
import electric.util.reflect.MethodOperation;

import java.lang.reflect.Method;

import org.junit.Test;

import static org.junit.Assert.*;

public class OperationsTest
{
  @Test
  public void looksUpOverloads() throws Exception
  {
    Method one = String.class.getMethod( "indexOf", new Class[] { String.class } );
    Method two = String.class.getMethod( "indexOf", new Class[] { String.class, int.class } );
    IOperation first = new MethodOperation( one );
    IOperation second = new MethodOperation( two );
    Operations operations = new Operations( new WSDL() );
    operations.addOperations( new IOperation[] { first, second } );

    assertSame( second, operations.getOperation( two ) );
    // Looked up a second time to check that a repeated lookup returns the same operation.
    assertSame( second, operations.getOperation( two ) );
    assertSame( first, operations.getOperation( "indexOf", new Class[] { String.class } ) );
    assertSame( first, operations.getOperation( "indexOf", 1 ) );
    // The boolean form with count 2 picks the two-argument overload; count 3 fails below for a
    // known name and an unknown one alike.
    assertSame( second, operations.getOperation( "indexOf", 2, true ) );
    assertEquals( 2, operations.getOperations( "indexOf" ).length );
    String[] names = { "lastIndexOf", "indexOf" };
    for ( int i = 0; i < names.length; i++ )
    {
      try
      {
        operations.getOperation( names[ i ], 3, true );
        fail();
      }
      catch ( NoSuchMethodException exception )
      {
        assertEquals( names[ i ], exception.getMessage() );
      }
    }
  }
}
