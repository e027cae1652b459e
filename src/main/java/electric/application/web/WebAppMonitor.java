/*
 * Owns one web application object rooted at a directory and builds it lazily through an
 * instantiator and a TrackingClassLoader over that directory's WEB-INF class path. It calls the
 * object's public no-arg start and stop methods by reflection, with the tracking loader set as the
 * thread's context class loader. When WebApplication.isHotDeploy() is true at construction, a
 * ClassMonitor passes class-path events to both the class path source and this object, and a
 * ConfigMonitor restarts the application when glue-config.xml changes. Added classes retry a start
 * that did not finish, removed classes stop the application if it loaded them, and modified
 * classes restart it. stop discards the instance, so the next start builds a fresh one with a new
 * loader.
 */
package electric.application.web;

import electric.application.web.classes.ClassManager;
import electric.application.web.classes.ClassMonitor;
import electric.application.web.classes.IClassConstants;
import electric.application.web.config.ConfigMonitor;
import electric.glue.IGLUELoggingConstants;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.TrackingClassLoader;
import electric.util.classloader.filters.IClassFilter;
import electric.util.classpath.ClassPathSource;
import electric.util.classpath.IClassPathEventListener;
import electric.util.constructor.Constructor;
import electric.util.constructor.IInstantiator;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.thread.IdleTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

public class WebAppMonitor implements IStateConstants, IClassPathEventListener, IClassConstants, IGLUELoggingConstants
  {
  
  /**
   * Null unless hot deploy was on at construction.
   */
  private ClassMonitor classPathMonitor;
  private ClassPathSource classPathSource;
  private TrackingClassLoader classLoader;

  private String appPath;
  private String appURL;
  /**
   * The cached application instance; it is null before the first start and again after each stop.
   */
  private Object application;
  // 2 = starting, 3 = running, 4 = stopped
  private int mode = 4;
  /**
   * Cleared when the default class comes from a loader other than the tracking one; after that,
   * removal and modification events no longer stop or restart the application.
   */
  private boolean shouldMonitor = true;

  /**
   * Null unless hot deploy was on at construction.
   */
  private ConfigMonitor configMonitor;

  private static final String DEFAULT_CLASS = "electric.application.web.WebApplication";

  private String className;
  private IInstantiator constructor;
 
  public WebAppMonitor( File appRoot, String appURL )
    throws IOException
    {
    this( appRoot, appURL, null );
    }
 
  public WebAppMonitor( File appRoot, String appURL, IInstantiator constructor )
    throws IOException
    {
    this.appURL = appURL;
    // The canonical path always ends with a separator, so "/apps/demo" becomes "/apps/demo/" and
    // classesPath becomes "/apps/demo/WEB-INF/".
    this.appPath = appRoot.getCanonicalPath();

    if ( !appPath.endsWith( File.separator ) )
      {
      appPath += File.separator;
      }

    // With no instantiator given, DEFAULT_CLASS is built with two String arguments: the
    // application path and the URL.
    if ( constructor == null )
      {
      // create simple constructor to create application object
      Class[] classTypes = new Class[] { String.class, String.class };
      String[] values = new String[] { appPath, this.appURL };
      
      this.constructor = new Constructor( DEFAULT_CLASS, classTypes, values );
     }
    else
      {
      this.constructor = constructor;
      }

    // The class name is cached so getApplication can load that class through its own tracking
    // loader.
    className = this.constructor.getClassName();

    String classesPath = appPath + "WEB-INF" + File.separator;
    
    classPathSource = ClassManager.newClassPathSource( classesPath );
    
    if ( WebApplication.isHotDeploy() )
      {
      IClassPathEventListener[] listeners = new IClassPathEventListener[]
        {
        classPathSource,
        this
        };
      
      classPathMonitor = new ClassMonitor( classesPath, listeners );

      // The class monitor starts running inside the constructor, before start is ever called.
      classPathMonitor.start();
      
      // The config monitor is created here but only starts after the application's start method
      // has returned.
      configMonitor = new ConfigMonitor( this, classesPath );
      }
    }
    
  private synchronized Object getApplication()
    throws Exception
    {
    if ( application != null )
      {
      return application;
      }

    // construct the application object through a tracking class loader
    IClassFilter[] filters = new IClassFilter[0];

    // A new loader without filters is made for each new instance, so every stop and start cycle
    // loads the classes afresh.
    classLoader = new TrackingClassLoader( classPathSource, filters );

    Class c = classLoader.loadClass( className );
    
    // If the default class was resolved by some other loader, the instance is built with that
    // loader and class-path monitoring is turned off; otherwise the tracking loader is used.
    if ( !c.getClassLoader().equals( classLoader ) && className.equals( DEFAULT_CLASS ) )
      {
      shouldMonitor = false;
      constructor.setClassLoader( c.getClassLoader() );
      }
    else
      {
      constructor.setClassLoader( classLoader );
      }

    try
      {
      application = constructor.newInstance();
      }
    catch ( Exception e )
      {
      throw e;
      }
    catch ( Throwable t )
      {
      // A Throwable that is not an Exception, such as an Error, is rethrown as an Exception that
      // carries only its message.
      throw new Exception( t.getMessage() );
      }

    return application;
    }

  public void start()
    throws Exception
    {
    // Mode is set before the instance is built, so a failure anywhere below leaves it at 2, and
    // classesAdded treats that as a start to retry.
    mode = 2;

    Object application = getApplication();

    // The application must expose a public no-arg start method; otherwise getMethod throws
    // NoSuchMethodException.
    Method method = application.getClass().getMethod( "start", new Class[0] );

    ClassLoader oldContext = ClassLoaders.getContextClassLoader();
    // Code run by start resolves classes through the tracking loader; the finally block restores
    // the previous context loader even if invoke throws.
    ClassLoaders.setContextClassLoader( classLoader );

    try
      {
      method.invoke( application, new Object[0] );

      if ( configMonitor != null )
        {
        configMonitor.start();
        }
      }
    finally
      {
      ClassLoaders.setContextClassLoader( oldContext );
      }
    
    mode = 3;
    }

  public void stop()
    throws Exception
    {
    // Only a running application has its stop method called; in any other mode, stop just sets the
    // mode to stopped and drops the instance.
    if ( mode == 3 )
      {
      Method method = application.getClass().getMethod( "stop", new Class[0] );
      ClassLoader oldContext = ClassLoaders.getContextClassLoader();
      ClassLoaders.setContextClassLoader( classLoader );

      try
        {
        method.invoke( application, new Object[0] );

        if ( configMonitor != null )
          {
          configMonitor.stop();
          }
        }
      finally
        {
        ClassLoaders.setContextClassLoader( oldContext );
        }
      }

    mode = 4;
    // Clearing the instance makes the next getApplication build a new instance and a new loader.
    application = null;
    }

  public void restart()
    throws Exception
    {
    // The IdleTask is created before stop and start and is stopped in the finally block whether or
    // not they succeed.
    IdleTask task = new IdleTask();

    try
      {
      stop();
      start();
      }
    finally
      {
      task.stop();
      }
    }
  
  public void classesAdded( File[] entries )
    {
    // Only a start that did not reach running is retried; additions to a running application are
    // ignored.
    if ( mode == 2 )
      {
      try
        {
        start();
        }
      catch ( Exception e )
        {
        if ( Log.isLogging( ILoggingConstants.ERROR_EVENT ) )
          {
          Log.log( ILoggingConstants.ERROR_EVENT, "could not start application", e );
          }
        }
      }
    }

  public void classesRemoved( File[] entries )
    {
    // The application is stopped only when its tracking loader loaded classes from one of the
    // removed entries.
    if ( shouldMonitor && classLoader.usesFiles( entries ) )
      {
      try
        {
        stop();
        }
      catch ( Exception e )
        {
        if ( Log.isLogging( ILoggingConstants.ERROR_EVENT ) )
          {
          Log.log( ILoggingConstants.ERROR_EVENT, "could not stop application", e );
          }
        }
      }
    }

  public void classesModified( File[] entries )
    {
    try
      {
      // Any modification restarts the application, whichever files changed, unless monitoring was
      // turned off.
      if ( shouldMonitor )
        {
        restart();
        }
      }
    catch ( Exception e )
      {
      if ( Log.isLogging( ILoggingConstants.ERROR_EVENT ) )
        {
        Log.log( ILoggingConstants.ERROR_EVENT, "could not restart application", e );
        }
      }
    }
  }
