/*
 * Registers itself with a MonitoredRoot over the given folder, whose filter admits only names
 * ending in ".class" or ".jar". It relays each added, removed or modified batch of files to every
 * IClassPathEventListener as the matching classes call. Monitoring begins only when start is
 * called, after the constructor has already registered the relay.
 */
package electric.application.web.classes;

import electric.util.classpath.IClassPathEventListener;
import electric.util.directory.monitored.IFileEventListener;
import electric.util.directory.monitored.MonitoredRoot;

import java.io.File;
import java.io.FileFilter;

/**
 * Watches the class files and jars under a WEB-INF folder on a daemon thread and tells the
 * listeners of each change, in array order.
 */
public class ClassMonitor implements IFileEventListener, IClassConstants
  {

  /**
   * The caller's array is kept as is, so later changes to its elements reach the relays.
   */
  private IClassPathEventListener[] listeners;
  private MonitoredRoot root;

  public ClassMonitor( String path, IClassPathEventListener[] listeners )
    {
    this.listeners = listeners;

    FileFilter filter = new FileFilter()
      {
      public boolean accept( File file )
        {
        return file.getName().endsWith( ".class" ) || file.getName().endsWith( ".jar" );
        }
      };

    root = new MonitoredRoot( new File( path ), true, false, filter, true );
    root.addEventListener( this );
    }

  public void start()
    {
    root.start();
    }

  public void filesAdded( File[] entries )
    {
    // An exception from one listener leaves the loop, so the listeners after it miss that batch.
    for ( int i = 0; i < listeners.length; i++ )
      {
      listeners[ i ].classesAdded( entries );
      }
    }

  public void filesRemoved( File[] entries )
    {
    for ( int i = 0; i < listeners.length; i++ )
      {
      listeners[ i ].classesRemoved( entries );
      }
    }

  public void filesModified( File[] entries )
    {
    for ( int i = 0; i < listeners.length; i++ )
      {
      listeners[ i ].classesModified( entries );
      }
    }
  }
