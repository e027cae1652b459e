/*
 * Tests the web application monitor. On start it loads glue-config.xml into the application
 * context, and on stop it removes those settings. It redeploys a caller's application class when
 * the class file changes, disappears or comes back, and it rejects a class without start().
 * compile and await are public so that other tests can place class files and wait for a property.
 */
package electric.application.web;

import electric.http.HTTPMessage;
import electric.util.Context;
import electric.util.constructor.Constructor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class WebAppMonitorTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Compiles the class named into classes, with the body given, and moves it there in one step,
   * its modification time set from version.
   */
  public static File compile( File classes, String className, String body, int version )
    throws Exception
    {
    // Compiling in a separate temporary directory and then moving the result means the watched
    // classes folder never holds a half-written class file.
    File work = Files.createTempDirectory( "compile" ).toFile();
    File source = new File( work, className.substring( className.lastIndexOf( '.' ) + 1 ) + ".java" );
    String name = className.replace( '.', '/' ) + ".class";

    // The source is a package declaration plus one class whose body has every VERSION replaced by
    // the number, so each version sets different property values.
    Files.writeString( source.toPath(), "package " + className.substring( 0, className.lastIndexOf( '.' ) ) + "; public class "
      + source.getName().replace( ".java", "" ) + " { " + body.replace( "VERSION", "" + version ) + " }" );
    // The system compiler returns 0 on success; this needs a JDK, not only a runtime.
    assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", work.getPath(), source.getPath() ) );
    // Each version gets a timestamp 10000 ms later than the one before, so the file's time changes
    // even when two compiles happen within the same second.
    new File( work, name ).setLastModified( 1000000000000L + version * 10000L );
    new File( classes, name ).getParentFile().mkdirs();
    return Files.move( new File( work, name ).toPath(), new File( classes, name ).toPath(),
      StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE ).toFile();
    }

  /**
   * Waits, no longer than a few polls of the monitors, until the system property has the value,
   * then a moment more, so the monitor's thread ends its start before the test goes on.
   */
  public static void await( String key, String value )
    throws Exception
    {
    // Polls every 50 ms for up to 8 s, and on timeout fails with the last value seen.
    for ( long end = System.currentTimeMillis() + 8000; !value.equals( System.getProperty( key ) ); Thread.sleep( 50 ) )
      {
      assertTrue( key + " stays " + System.getProperty( key ), System.currentTimeMillis() < end );
      }
    Thread.sleep( 200 );
    }

  @Test
  public void defaultApplicationPutsItsConfigIntoTheApplicationContext()
    throws Exception
    {
    File config = new File( folder.getRoot(), "WEB-INF/glue-config.xml" );
    config.getParentFile().mkdirs();
    Files.writeString( config.toPath(), "<config><httpProxyHost>proxy.test</httpProxyHost><httpProxyPort>3128</httpProxyPort>"
      + "<phase>a.One</phase><phase>b.Two</phase></config>" );
    WebAppMonitor monitor = new WebAppMonitor( folder.getRoot(), null );

    monitor.start();
    // The proxy host and port from the config come back together as one tcp proxy URL. The two
    // phase elements become two values of one property.
    assertEquals( "tcp://proxy.test:3128", HTTPMessage.getProxy( new Context() ).toString() );
    assertEquals( 2, java.util.Collections.list( Context.application().getProperties( "phase" ) ).size() );

    monitor.stop();
    // Stop removes what start added, so no proxy and no phase values remain.
    assertNull( HTTPMessage.getProxy( new Context() ) );
    assertFalse( Context.application().getProperties( "phase" ).hasMoreElements() );
    }

  @Test
  public void hotDeploysACallersApplicationClass()
    throws Exception
    {
    String body = "public void start() { System.setProperty( \"hot.app\", \"started VERSION\" ); } "
      + "public void stop() { System.setProperty( \"hot.app\", \"stopped VERSION\" ); }";
    File classes = new File( folder.getRoot(), "WEB-INF/classes" );
    File classFile = compile( classes, "hot.App", body, 1 );
    WebApplication.setHotDeploy( true );

    try
      {
      WebAppMonitor monitor = new WebAppMonitor( folder.getRoot(), null, new Constructor( "hot.App", new Class[0], new Object[0] ) );
      monitor.start();
      assertEquals( "started 1", System.getProperty( "hot.app" ) );

      compile( classes, "hot.App", body, 2 );
      await( "hot.app", "started 2" );

      // Deleting the class file makes the monitor stop the running version 2 without being asked.
      classFile.delete();
      await( "hot.app", "stopped 2" );

      // With the class gone, a manual start fails with ClassNotFoundException. Recompiling
      // afterwards lets the monitor start version 3 by itself.
      try
        {
        monitor.start();
        fail();
        }
      catch ( ClassNotFoundException e )
        {
        }
      compile( classes, "hot.App", body, 3 );
      await( "hot.app", "started 3" );
      monitor.stop();
      assertEquals( "stopped 3", System.getProperty( "hot.app" ) );
      }
    finally
      {
      // Hot deploy is a static switch, so it is reset even when an assertion fails.
      WebApplication.setHotDeploy( false );
      }
    }

  @Test( expected = NoSuchMethodException.class )
  public void refusesAnApplicationWithoutStart()
    throws Exception
    {
    // Context can be built with no arguments but has no start method, so start throws
    // NoSuchMethodException.
    new WebAppMonitor( folder.getRoot(), null, new Constructor( "electric.util.Context", new Class[0], new Object[0] ) ).start();
    }
  }
