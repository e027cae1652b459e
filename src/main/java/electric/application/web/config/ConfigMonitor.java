/*
 * Watches a directory for glue-config.xml and restarts the owning WebAppMonitor when that file is
 * modified; additions and removals of the file are ignored. WebAppMonitor starts this monitor
 * after the application starts and stops it when the application stops.
 */
package electric.application.web.config;

import electric.application.web.WebAppMonitor;
import electric.glue.IGLUEConfigConstants;
import electric.glue.IGLUELoggingConstants;
import electric.util.directory.filters.NameFilter;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.io.File;

public final class ConfigMonitor implements IFileEventListener, IGLUELoggingConstants, IGLUEConfigConstants
  {

  private WebAppMonitor webAppMonitor;
  private MonitoredRoot root;
  private String configPath;

  public ConfigMonitor( WebAppMonitor webAppMonitor, String configPath )
    {
    this.webAppMonitor = webAppMonitor;
    this.configPath = configPath;

    // Only entries named glue-config.xml are watched.
    NameFilter filter = new NameFilter( "glue-config.xml" );
    
    root = new MonitoredRoot( new File( configPath ), false, false, filter, true );
    root.addEventListener( this );
    }

  public void start()
    {
    root.start();
    }

  public void stop()
    {
    root.stop();
    }

  public void filesAdded( File[] entries )
    {
    }

  public void filesRemoved( File[] entries )
    {
    }

  public void filesModified( File[] entries )
    {
    if ( Log.isLogging( DEPLOY_EVENT ) )
      {
      // The file name is appended directly to the path, so configPath needs a trailing separator,
      // which the WEB-INF path built by WebAppMonitor has.
      Log.log( DEPLOY_EVENT, "configuration file at " + configPath + "glue-config.xml" + " has changed. Restarting application" );
      }

    try
      {
      // Restart failures are logged and not propagated, so the file event callback returns
      // normally.
      webAppMonitor.restart();
      }
    catch ( Exception e )
      {
      if ( Log.isLogging( ILoggingConstants.ERROR_EVENT ) )
        {
        Log.log( ILoggingConstants.ERROR_EVENT, "error restarting application", e );
        }
      }
    }
  }
