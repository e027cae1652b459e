/*
 * A minimal Application named "simple" that keeps the given config element and loads files from
 * the file system. It deploys a service by turning a descriptor's object into an IService through
 * the registry's service factory and publishing it under an id. It removes a service by
 * unpublishing that id. Every other management call throws: deleteFiles throws
 * UnsupportedOperationException and the rest throw DeploymentException, except getServicePaths,
 * which returns an empty array. Deploy-event log lines are written only when Log.isLogging reports
 * that category as enabled.
 */
package electric.application.simple;

import electric.application.Application;
import electric.application.DeploymentException;
import electric.application.ServicesSummary;
import electric.application.web.servlets.ServletDescriptor;
import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.INeedInstantiator;
import electric.service.IService;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.fileloader.filesystem.FileSystemLoader;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.xml.Element;

import java.io.IOException;

public class SimpleApplication extends Application
  {

  public SimpleApplication(
    Element config )
    {
    setAppName( "simple" );
    setConfig( config );
    setFileLoader( new FileSystemLoader() );
    }

  public void addServiceUsingDescriptor(
    String serviceId,
    ServiceDescriptor descriptor )
    throws DeploymentException
    {
    // A null descriptor is rejected before anything reaches the registry, and the service id goes
    // into the message.
    if ( descriptor == null )
      {
      throw new DeploymentException( getAppName() + ": cannot add service " + serviceId + " because descriptor is null" );
      }

    // A descriptor whose publish flag is false is skipped with at most a log line, and the method
    // returns normally, so callers get no exception for a skipped service.
    if ( !descriptor.publish )
      {
      if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) )
        {
        Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": service " + serviceId + " is disabled" );
        }

      return;
      }

    try
      {
      // The descriptor's class loader is cleared before its object is fetched, so getObject runs
      // with no loader set on the descriptor.
      descriptor.setClassLoader( null );
      IService service = Registry.getServiceFactory().newService( descriptor.getObject() );

      // Only services that implement INeedInstantiator get the descriptor's instantiator; other
      // services never see it.
      if ( service instanceof INeedInstantiator )
        {
        ( (INeedInstantiator) service).setInstantiator( descriptor.instantiator );
        }

      // The service is published under the caller's id with the descriptor's context; a failure
      // here is caught below like any other.
      Registry.publish( serviceId, service, descriptor.getContext() );

      if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) )
        {
        Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": added service " + serviceId );
        }
      }
    catch ( Throwable t )
      {
      // Any Throwable from fetching, wrapping or publishing, Errors included, becomes a
      // DeploymentException that carries only t.toString() as its message.
      throw new DeploymentException( t.toString() );
      }
    }

  public boolean removeService( String serviceId )
    throws DeploymentException
    {
    try
      {
      // On success the method returns true, so a false result never occurs; a RegistryException is
      // logged with its cause when deploy logging is on, then rethrown as a DeploymentException.
      Registry.unpublish( serviceId );

      if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) )
        {
        Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": removed service " + serviceId );
        }

      return true;
      }
    catch ( RegistryException e )
      {
      if ( Log.isLogging( IGLUELoggingConstants.DEPLOY_EVENT ) )
        {
        Log.log( IGLUELoggingConstants.DEPLOY_EVENT, getAppName() + ": cannot remove service " + serviceId, e );
        }

      throw new DeploymentException( e.toString() );
      }
    }

  public void addService(
    String name,
    MIMEData data )
    throws DeploymentException
    {
    // This and the enable, disable, summary, servlet, jar and upload methods below all refuse the
    // call with a checked DeploymentException.
    throw new DeploymentException( "adding services with mimedata descriptor is not supported" );
    }

  public void enableService(
    String id )
    throws DeploymentException
    {
    throw new DeploymentException( "enabling services is not supported" );
    }

  public void disableService(
    String id )
    throws DeploymentException
    {
    throw new DeploymentException( "disabling services is not supported" );
    }

  /**
   * Returns no service paths; this application does not track them
   */
  public String[] getServicePaths()
    {
    return new String[0];
    }

  public ServicesSummary getServicesSummary()
    throws DeploymentException
    {
    throw new DeploymentException( "retrieving services summary is not supported" );
    }

  public void addServlet(
    String name,
    String clazz,
    String mapping )
    throws DeploymentException
    {
    throw new DeploymentException( "adding servlets is not supported" );
    }

  public boolean removeServlet(
    String servletName )
    throws DeploymentException
    {
    throw new DeploymentException( "removing servlets is not supported" );
    }

  public void enableServlet(
    String id )
    throws DeploymentException
    {
    throw new DeploymentException( "enabling servlets is not supported" );
    }

  public void disableServlet(
    String id )
    throws DeploymentException
    {
    throw new DeploymentException( "disabling servlets is not supported" );
    }

  public String[] getServletNames()
    throws DeploymentException
    {
    throw new DeploymentException( "retrieving servlet names is not supported" );
    }

  public ServletDescriptor getServletDescriptor(
    String servletName )
    throws DeploymentException
    {
    throw new DeploymentException( "retrieving servlet descriptor is not supported" );
    }

  public void addJar(
    String name,
    MIMEData data )
    throws DeploymentException
    {
    throw new DeploymentException( "adding jars is not supported" );
    }

  public boolean removeJar(
    String name )
    throws DeploymentException
    {
    throw new DeploymentException( "removing jars is not supported" );
    }

  public void uploadApplication(
    MIMEData data )
    throws DeploymentException, IOException
    {
    throw new DeploymentException( "uploading updates is not supported" );
    }

  public void deleteFiles(
    String[] paths )
    {
    // Because this method declares no checked exception, it refuses with the unchecked
    // UnsupportedOperationException instead.
    throw new UnsupportedOperationException( "deleting application files is not supported" );
    }
  }
