/*
 * Holds the settings for publishing a service: the publish flag, the instantiator, an optional
 * class loader and the service's own context. getObject combines the loader and the instantiator
 * to build a fresh object on each call.
 */
package electric.service.descriptor;

import electric.util.Context;
import electric.util.constructor.IInstantiator;

/**
 * Describes a service: whether it is published, the instantiator of its object and its context
 * (the settings of the service).
 */
public class ServiceDescriptor
  {

  /**
   * Services are published unless this is cleared.
   */
  public boolean publish = true;
  public IInstantiator instantiator;
  private ClassLoader classLoader;
  /**
   * Each descriptor gets its own Context rather than sharing the thread or application one.
   */
  private Context context = new Context();

  /**
   * @param classLoader the loader of the object's class; null for the default loading
   */
  public void setClassLoader( ClassLoader classLoader )
    {
    this.classLoader = classLoader;
    }

  /**
   * @return a new object from the instantiator, loaded with this descriptor's class loader
   */
  public Object getObject()
    throws Exception
    {
    // The instantiator must be set first. The loader is pushed into it before every build, so the
    // instantiator is changed in place, and a null loader is passed on as well.
    instantiator.setClassLoader( classLoader );

    return instantiator.newInstance();
    }

  public Context getContext()
    {
    return context;
    }
  }
