/*
 * Joins the WEB-INF path directly to the classes and lib folder names, so the path must end in a
 * separator. For example, "/app/WEB-INF/" gives "/app/WEB-INF/classes" and "/app/WEB-INF/lib" as
 * the two roots of the returned source.
 */
package electric.application.web.classes;

import electric.util.classpath.ClassPathSource;

import java.io.File;
import java.io.IOException;

/**
 * Builds the class path of a web application from its WEB-INF folder.
 */
public final class ClassManager implements IClassConstants
  {

  /**
   * @param path the WEB-INF folder, ending in a separator
   * @return its class files under classes/ and its jars under lib/
   */
  public static ClassPathSource newClassPathSource( String path )
    throws IOException
    {
    return new ClassPathSource( new File( path + CLASSES_FOLDER ), new File( path + LIB_FOLDER ) );
    }
  }
