/*
 * Lets a service receive the instantiator that creates its object.
 */
package electric.service;

import electric.util.constructor.IInstantiator;

/**
 * A service that is handed the instantiator of its object before it is published.
 */
public interface INeedInstantiator
  {
  /**
   * Called with the instantiator before the service is published.
   */
  void setInstantiator( IInstantiator instantiator );
  }
