/*
 * Builds a registry service by wrapping an object in an ObjectService.
 */
package electric.registry;

import electric.service.IService;
import electric.service.ObjectService;

/**
 * Makes the services that the registry publishes.
 */
public class ServiceFactory
  {

  /**
   * @return a service of the object
   */
  public IService newService( Object object )
    {
    // Every call builds a new wrapper, even for the same object.
    return new ObjectService( object );
    }
  }
