/*
 * Names an application after its folder or URL. On start it reads WEB-INF/glue-config.xml into a
 * table of settings keyed by child element name and publishes each setting as a property of
 * Context.application(). stop removes those keys and empties the table. Because start replaces the
 * table whole, stop undoes only the keys of the most recent start.
 */
package electric.application.web;

import electric.application.Application;
import electric.util.Context;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The default web application of a folder. Its settings come from WEB-INF/glue-config.xml: a root
 * element whose child elements are settings, name to text; a name repeated gives several values.
 * start puts them into the application context and stop takes them out again.
 */
public class WebApplication extends Application
  {

  private static boolean hotDeploy = false;

  private String appPath;
  private Hashtable settings = new Hashtable();

  /**
   * @param appPath the application folder, ending in a separator
   * @param appURL the URL of the application, or null; its last part, else the folder's name,
   * names the application
   */
  public WebApplication( String appPath, String appURL )
    {
    this.appPath = appPath;

    // Example: appPath "/srv/apps/shop/" with a null URL loses its trailing slash, and the part
    // after the last slash, "shop", becomes the name. Separators are turned into slashes first, so
    // backslash paths work the same way.
    String name = ( appURL == null ? appPath.replace( File.separatorChar, '/' ) : appURL );

    if ( name.endsWith( "/" ) )
      {
      name = name.substring( 0, name.length() - 1 );
      }

    setAppName( name.substring( name.lastIndexOf( '/' ) + 1 ) );
    }

  public static boolean isHotDeploy()
    {
    return hotDeploy;
    }

  public static void setHotDeploy( boolean hotDeploy )
    {
    WebApplication.hotDeploy = hotDeploy;
    }

  public synchronized void start()
    throws IOException, ParseException
    {
    File file = new File( appPath + "WEB-INF" + File.separator + "glue-config.xml" );

    if ( !file.exists() )
      {
      return;
      }

    Element config = new Document( Files.readAllBytes( file.toPath() ) ).getRoot();
    // Filled into a local table and assigned only at the end, so a read or parse failure above
    // leaves the previous settings in place.
    Hashtable settings = new Hashtable();

    setConfig( config );

    for ( Elements elements = config.getElements(); elements.hasMoreElements(); )
      {
      Element setting = elements.next();
      String name = setting.getName();
      String text = setting.getTextString().trim();

      // The first value of a name is kept as a String. A second value turns the entry into a
      // Vector holding both, and later values are appended; e.g. two path elements a and b give
      // Vector [a, b].
      if ( settings.get( name ) == null )
        {
        settings.put( name, text );
        }
      else
        {
        if ( !( settings.get( name ) instanceof Vector ) )
          {
          Vector values = new Vector();

          values.addElement( settings.get( name ) );
          settings.put( name, values );
          }

        ( (Vector) settings.get( name ) ).addElement( text );
        }
      }

    this.settings = settings;

    for ( Enumeration keys = settings.keys(); keys.hasMoreElements(); )
      {
      String key = (String) keys.nextElement();

      Context.application().setProperty( key, settings.get( key ) );
      }
    }

  public synchronized void stop()
    {
    for ( Enumeration keys = settings.keys(); keys.hasMoreElements(); )
      {
      Context.application().removeProperty( (String) keys.nextElement() );
      }

    settings.clear();
    }
  }
