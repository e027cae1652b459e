/*
 * Tests the managed object lifecycle with a subclass whose begin loads a compiled class through
 * the object's class loader and can be made to throw. It checks the state number after a start
 * (3), a failed restart (5), a retry and a stop (4). It also checks that usesFiles reports only
 * files loaded through the object's TrackingClassLoader.
 */
package electric.application.web.managed;

import electric.application.web.WebAppMonitorTest;
import electric.application.web.WebApplication;
import electric.application.web.classes.ClassManager;
import electric.util.classloader.TrackingClassLoader;
import electric.util.classloader.filters.IClassFilter;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ManagedObjectTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  static class Loading extends ManagedObject
    {
    boolean failing;

    Loading( ObjectManager manager )
      {
      super( manager );
      }

    public void begin()
      throws Throwable
      {
      if ( failing )
        {
        throw new IllegalStateException();
        }
      getClassLoader().loadClass( "managed.Thing" );
      }

    public void end()
      {
      }
    }

  @Test
  public void startsStopsAndRetriesAnObjectThatLoadsThroughATrackingLoader()
    throws Exception
    {
    // This is a canonical path ending in a separator, because every path below is built by
    // appending to it.
    String path = folder.getRoot().getCanonicalPath() + File.separator;
    File classFile = WebAppMonitorTest.compile( new File( path + "WEB-INF/classes" ), "managed.Thing", "", 1 );
    Loading object = new Loading( new ObjectManager( new WebApplication( path, "http://host/shop/" ) ) );
    object.setClassLoader( new TrackingClassLoader( ClassManager.newClassPathSource( path + "WEB-INF" + File.separator ), new IClassFilter[0] ) );

    object.start();
    assertEquals( 3, object.getState() );
    // usesFiles is true when any of the given files was loaded through the object's loader;
    // web.xml alone never was.
    assertTrue( object.usesFiles( new File[] { new File( path + "WEB-INF/web.xml" ), classFile } ) );
    assertFalse( object.usesFiles( new File[] { new File( path + "WEB-INF/web.xml" ) } ) );
    assertEquals( "shop", object.getAppName() );

    object.failing = true;
    object.restart();
    // A begin that throws leaves state 5, and the class file no longer counts as used.
    assertEquals( 5, object.getState() );
    assertFalse( object.usesFiles( new File[] { classFile } ) );

    object.failing = false;
    // Starting from state 5 runs begin again, which reloads the class and restores state 3.
    object.startIfInState( 5 );
    assertEquals( 3, object.getState() );
    assertTrue( object.usesFiles( new File[] { classFile } ) );

    object.stop();
    assertEquals( 4, object.getState() );
    }
  }
