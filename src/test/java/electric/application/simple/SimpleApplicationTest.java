/*
 * Tests the simple deployment application. It publishes a service from a descriptor into the
 * registry and removes it, skips a disabled descriptor, refuses null or unloadable ones, and
 * checks that every other deployment method is refused with a fixed message. System.err is
 * captured before each test so the [DEPLOY] log lines can be checked, and restored afterwards.
 * Registry contents are read by reflection on a private static services table.
 */
package electric.application.simple;

import electric.application.DeploymentException;
import electric.registry.Registry;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.constructor.Constructor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

public class SimpleApplicationTest
  {
  /**
   * The original stream is saved so restoreLog can put it back after captureLog has replaced it.
   */
  private PrintStream err = System.err;
  private ByteArrayOutputStream log = new ByteArrayOutputStream();
  private SimpleApplication application = new SimpleApplication( null );

  @Before
  public void captureLog()
    {
    // Autoflush makes every printed line reach the buffer at once, so log.toString() sees it right
    // after the call.
    System.setErr( new PrintStream( log, true ) );
    }

  @After
  public void restoreLog()
    {
    System.setErr( err );
    }

  private static ServiceDescriptor descriptor( String className )
    {
    ServiceDescriptor descriptor = new ServiceDescriptor();
    // The instantiator calls the class's one-String constructor with "made", so a StringBuffer
    // service holds the text made.
    descriptor.instantiator = new Constructor( className, new Class[] { String.class }, new Object[] { "made" } );
    return descriptor;
    }

  private static Object field( Object object, Class type, String name )
    throws Exception
    {
    Field field = type.getDeclaredField( name );
    field.setAccessible( true );
    return field.get( object );
    }

  @Test
  public void publishesAServiceFromADescriptorAndRemovesIt()
    throws Exception
    {
    ServiceDescriptor descriptor = descriptor( "java.lang.StringBuffer" );
    application.addServiceUsingDescriptor( "echo", descriptor );

    // The registry table maps a name to an array whose first element is the published service. Its
    // object and instantiator fields show what the descriptor built.
    Object service = ( (Object[]) ( (Hashtable) field( null, Registry.class, "services" ) ).get( "echo" ) )[ 0 ];
    assertEquals( "made", field( service, service.getClass(), "object" ).toString() );
    assertSame( descriptor.instantiator, field( service, service.getClass(), "instantiator" ) );
    assertTrue( log.toString().contains( "[DEPLOY] simple: added service echo" ) );

    // The first removal succeeds. The second fails because the name is gone, and the registry's
    // exception reaches the caller wrapped, with a message that starts with that exception's class
    // name.
    assertTrue( application.removeService( "echo" ) );
    try
      {
      application.removeService( "echo" );
      fail();
      }
    catch ( DeploymentException e )
      {
      assertTrue( e.getMessage().startsWith( "electric.registry.RegistryException: " ) );
      assertTrue( log.toString().contains( "[DEPLOY] simple: cannot remove service echo" ) );
      }
    }

  @Test
  public void skipsADisabledDescriptorAndRefusesNullOrAMissingClass()
    throws Exception
    {
    ServiceDescriptor disabled = descriptor( "no.such.Service" );
    disabled.publish = false;
    // A descriptor with publish false is logged and skipped without loading its class, so the
    // missing class causes no error here.
    application.addServiceUsingDescriptor( "off", disabled );
    assertTrue( log.toString().contains( "[DEPLOY] simple: service off is disabled" ) );
    assertFalse( ( (Hashtable) field( null, Registry.class, "services" ) ).containsKey( "off" ) );

    // Each row pairs a class name, or null for no descriptor, with the expected
    // DeploymentException message. A missing class surfaces as the ClassNotFoundException's
    // toString.
    String[][] failures = { { null, "simple: cannot add service x because descriptor is null" },
      { "no.such.Service", "java.lang.ClassNotFoundException: no.such.Service" } };
    for ( int i = 0; i < failures.length; i++ )
      {
      try
        {
        application.addServiceUsingDescriptor( "x", failures[ i ][ 0 ] == null ? null : descriptor( failures[ i ][ 0 ] ) );
        fail();
        }
      catch ( DeploymentException e )
        {
        assertEquals( failures[ i ][ 1 ], e.getMessage() );
        }
      }
    }

  @Test
  public void refusesEveryOtherDeploymentOperationWithItsMessage()
    throws Exception
    {
    String[] refusals = { "addService", "adding services with mimedata descriptor", "enableService", "enabling services",
      "disableService", "disabling services", "getServicesSummary", "retrieving services summary",
      "addServlet", "adding servlets", "removeServlet", "removing servlets", "enableServlet", "enabling servlets",
      "disableServlet", "disabling servlets", "getServletNames", "retrieving servlet names",
      "getServletDescriptor", "retrieving servlet descriptor", "addJar", "adding jars", "removeJar", "removing jars",
      "uploadApplication", "uploading updates", "deleteFiles", "deleting application files" };
    Method[] methods = SimpleApplication.class.getDeclaredMethods();
    int refused = 0;

    for ( int i = 0; i < refusals.length; i += 2 )
      {
      for ( int j = 0; j < methods.length; j++ )
        {
        if ( methods[ j ].getName().equals( refusals[ i ] ) )
          {
          try
            {
            // Every declared method with the listed name is called with all-null arguments.
            // Reflection wraps what it throws, so the cause is checked, and only deleteFiles
            // throws UnsupportedOperationException.
            methods[ j ].invoke( application, new Object[ methods[ j ].getParameterCount() ] );
            fail( refusals[ i ] );
            }
          catch ( InvocationTargetException e )
            {
            Class expected = refusals[ i ].equals( "deleteFiles" ) ? UnsupportedOperationException.class : DeploymentException.class;
            assertEquals( expected, e.getCause().getClass() );
            assertEquals( refusals[ i + 1 ] + " is not supported", e.getCause().getMessage() );
            refused++;
            }
          }
        }
      }

    // Fourteen names are listed, and each matching declared method counts one refusal. No service
    // path is left after the removal in the other test.
    assertEquals( 14, refused );
    assertEquals( 0, application.getServicePaths().length );
    }
  }
