/*
 * Tests that, with hot deploy on, rewriting glue-config.xml restarts the web application so the
 * application context picks up the new proxy host, and that stop removes the host again.
 * writeConfig builds each version in a temporary file with a chosen modification time and moves it
 * into place atomically, so the monitor never reads a partial file.
 */
package electric.application.web.config;

import electric.application.web.WebAppMonitor;
import electric.application.web.WebApplication;
import electric.util.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ConfigMonitorTest
  {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private File writeConfig( String host, long time )
    throws Exception
    {
    File file = folder.newFile();
    Files.writeString( file.toPath(), "<config><httpProxyHost>" + host + "</httpProxyHost></config>" );
    file.setLastModified( time );
    return Files.move( file.toPath(), new File( folder.getRoot(), "app/WEB-INF/glue-config.xml" ).toPath(),
      StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE ).toFile();
    }

  @Test
  public void changedConfigRestartsTheApplicationWithTheNewSettings()
    throws Exception
    {
    new File( folder.getRoot(), "app/WEB-INF" ).mkdirs();
    writeConfig( "one.test", 1000000000000L );
    WebApplication.setHotDeploy( true );

    try
      {
      WebAppMonitor monitor = new WebAppMonitor( new File( folder.getRoot(), "app" ), null );
      monitor.start();
      assertEquals( "one.test", Context.application().getStringProperty( "httpProxyHost" ) );

      // The second file is 10000 ms newer, so the change is detected. The loop waits up to 8 s for
      // the new host, then 200 ms more so the restart can finish before stop is called.
      writeConfig( "two.test", 1000000010000L );
      for ( long end = System.currentTimeMillis() + 8000; !"two.test".equals( Context.application().getStringProperty( "httpProxyHost" ) ); Thread.sleep( 50 ) )
        {
        assertTrue( System.currentTimeMillis() < end );
        }
      Thread.sleep( 200 );

      monitor.stop();
      assertNull( Context.application().getStringProperty( "httpProxyHost" ) );
      }
    finally
      {
      // Static switches and application properties are reset even on failure, so later tests start
      // clean.
      WebApplication.setHotDeploy( false );
      Context.application().removeProperty( "httpProxyHost" );
      }
    }
  }
