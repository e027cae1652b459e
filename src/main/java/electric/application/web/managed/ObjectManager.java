/*
 * Holds the WebApplication given at construction and hands it out unchanged; nothing in the class
 * replaces it afterwards.
 */
package electric.application.web.managed;

import electric.application.web.WebApplication;

/**
 * The manager of a web application's managed objects, which gives them their application.
 */
public class ObjectManager
  {

  private WebApplication application;

  public ObjectManager( WebApplication application )
    {
    this.application = application;
    }

  public WebApplication getApplication()
    {
    return application;
    }
  }
