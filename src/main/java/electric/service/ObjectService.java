/*
 * Wraps one object as a registry service and keeps the instantiator handed to it.
 */
package electric.service;

import electric.util.constructor.IInstantiator;

/**
 * A service of one object, keeping the instantiator that made it.
 */
public class ObjectService implements IService, INeedInstantiator
  {

  private Object object;
  /**
   * Stays null until setInstantiator is called.
   */
  private IInstantiator instantiator;

  public ObjectService( Object object )
    {
    this.object = object;
    }

  public void setInstantiator( IInstantiator instantiator )
    {
    this.instantiator = instantiator;
    }
  }
