/*
 * Holds the name, configuration element and file loader of an application behind setters, for
 * subclasses such as WebApplication to fill.
 */
package electric.application;

import electric.util.fileloader.filesystem.FileSystemLoader;
import electric.xml.Element;

/**
 * Base of an application: its name, its configuration and the loader of its files.
 */
public abstract class Application
  {

  private String appName;
  /**
   * Set through setConfig; WebApplication.start stores its parsed config root here.
   */
  private Element config;
  private FileSystemLoader fileLoader;

  public void setAppName( String appName )
    {
    this.appName = appName;
    }

  public String getAppName()
    {
    return appName;
    }

  public void setConfig( Element config )
    {
    this.config = config;
    }

  public void setFileLoader( FileSystemLoader fileLoader )
    {
    this.fileLoader = fileLoader;
    }
  }
