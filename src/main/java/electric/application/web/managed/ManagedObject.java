/*
 * Base for objects that an ObjectManager runs inside a WebApplication. Subclasses supply begin and
 * end; start and stop wrap them in a small state machine that records any Throwable as the error
 * state instead of throwing it. While begin runs, a Vector is placed in the thread context under
 * "classloaders", and the loaders collected there are kept so that usesFiles can tell whether
 * removed files were used by this object.
 */
package electric.application.web.managed;

import electric.application.web.IStateConstants;
import electric.application.web.WebApplication;
import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ThreadContext;
import electric.util.classloader.TrackingClassLoader;

import java.io.File;
import java.util.Vector;

public abstract class ManagedObject implements IStateConstants, IGLUELoggingConstants, IGLUEContextConstants
  {
  
  private ObjectManager objectManager;

  // 3 = running, 4 = stopped, 5 = error
  private int state = 4;

  private ClassLoader classLoader;

  /**
   * Null until the first start, then empty or filled with the loaders gathered during the last
   * begin.
   */
  private ClassLoader[] classLoaders;
  private static final ClassLoader[] NO_CLASSLOADERS = new ClassLoader[0];

  protected ManagedObject( ObjectManager objectManager )
    {
    this.objectManager = objectManager;
    }
  
  public WebApplication getApplication()
    {
    return objectManager.getApplication();
    }
  
  public String getAppName()
    {
    return getApplication().getAppName();
    }
  
  public int getState()
    {
    return state;
    }

  public void setState( int state )
    {
    this.state = state;
    }

  public void setClassLoader( ClassLoader classLoader )
    {
    this.classLoader = classLoader;
    }

  public ClassLoader getClassLoader()
    {
    return classLoader;
    }

  public ClassLoader[]getClassLoaders()
    {
    return classLoaders;
    }

  public abstract void begin()
    throws Throwable;

  public void start()
    {
    // A running object is left alone; an object that is stopped or in error goes on to begin
    // again.
    if ( state == 3 )
      {
      return;
      }
    
    state = 4;
    
    // The list is reset first so that a failed begin leaves no loaders from an earlier run.
    classLoaders = NO_CLASSLOADERS;

    // collects the class loaders used while beginning
    Vector vector = new Vector();

    // The Vector is published through ThreadContext so code that begin runs on this thread can
    // record loaders. The finally block removes it so it does not carry over to later work on the
    // same thread.
    ThreadContext.setProperty( "classloaders", vector );

    try
      {
      begin();

      classLoaders = new ClassLoader[ vector.size() ];
      vector.copyInto( classLoaders );

      state = 3;
      }
    catch ( Throwable t )
      {
      // On failure the state becomes 5 and classLoaders stays empty, so usesFiles returns false.
      state = 5;
      }
    finally
      {
      ThreadContext.removeProperty( "classloaders" );
      }
    }

  /**
   * For example, startIfInState(5) retries only objects whose last start or stop failed.
   */
  public void startIfInState( int state )
    {
    if ( this.state == state )
      {
      start();
      }
    }

  public abstract void end()
    throws Throwable;

  public void stop()
    {
    // end runs from the running or error state, so it is also called after a begin that failed.
    if ( state == 4 )
      {
      return;
      }

    try
      {
      end();

      state = 4;
      }
    catch ( Throwable t )
      {
      state = 5;
      }
    }

  public void restart()
    {
    stop();
    start();
    }

  public boolean usesFiles( File[] entries )
    {
    // Before the first start there are no loaders to check.
    if ( classLoaders == null )
      {
      return false;
      }
    
    for ( int i = 0; i < classLoaders.length; i++ )
      {
      ClassLoader cl = classLoaders[ i ];

      // Only tracking loaders can report file use; loaders of any other type are skipped.
      if ( cl instanceof TrackingClassLoader )
        {
        if ( ( (TrackingClassLoader) cl ).usesFiles( entries ) )
          {
          return true;
          }
        }
      }

    return false;
    }
  }
