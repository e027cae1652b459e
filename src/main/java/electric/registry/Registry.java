/*
 * Keeps a process-wide Hashtable of published services, each stored with its context under an id.
 * It also exposes the one ServiceFactory used to build services. publish overwrites, and unpublish
 * fails if the id is unknown.
 */
package electric.registry;

import electric.service.IService;
import electric.util.Context;

import java.util.Hashtable;

/**
 * The table of the services published in this process, each under an id with its context.
 */
public final class Registry
  {

  // id -> { service, context }
  private static final Hashtable services = new Hashtable();
  /**
   * One instance is shared by every caller.
   */
  private static final ServiceFactory serviceFactory = new ServiceFactory();

  public static ServiceFactory getServiceFactory()
    {
    return serviceFactory;
    }

  /**
   * Publishes the service under the id, replacing any published under it before.
   */
  public static void publish( String id, IService service, Context context )
    {
    // The service and context are stored as a two-element array. A null id or service is not
    // checked here; a null id makes Hashtable throw NullPointerException.
    services.put( id, new Object[] { service, context } );
    }

  public static void unpublish( String id )
    throws RegistryException
    {
    // Hashtable.remove returns null when no entry was present, which signals an unknown id.
    if ( services.remove( id ) == null )
      {
      throw new RegistryException( "no service is published under " + id );
      }
    }
  }
