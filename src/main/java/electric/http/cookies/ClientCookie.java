/*
 * Parses one Set-Cookie value at construction into a name, a value, a path and a lifetime in
 * seconds, and nothing changes afterwards. toString gives the pair back, which OutboundHTTPRequest
 * appends into its Cookie line.
 */
package electric.http.cookies;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

/**
 * a cookie a server set with a Set-Cookie header.
 */

public class ClientCookie
{
  private String name;
  private String value;
  private String path;

  // seconds to live from when it was set, -1 for a session cookie
  private long maxAge = -1;

  /**
   * parse a Set-Cookie header value: name=value, then attributes such as
   * Path, Max-Age and Expires.
   *
   * @param header the header value
   * @param requestURI the uri of the request, for the default path; if it is not
   * a path (through a proxy it is an absolute uri) a cookie without Path goes to every path
   */

  public ClientCookie( String header, String requestURI )
  {
    String[] parts = header.split( ";" );
    int equals = parts[ 0 ].indexOf( '=' );
    // Without '=', the name is empty and the whole first part becomes the value.
    name = parts[ 0 ].substring( 0, Math.max( equals, 0 ) ).trim();
    value = parts[ 0 ].substring( equals + 1 ).trim();

    if ( requestURI != null && requestURI.startsWith( "/" ) )
    {
      // the default path: the directory of the request's path
      String uriPath = requestURI.split( "[?#]" )[ 0 ];
      // Example: "/a/b/c?x=1" gives "/a/b". For "/x" the last slash is at 0, which the minimum of
      // 1 turns into "/".
      path = uriPath.substring( 0, Math.max( uriPath.lastIndexOf( '/' ), 1 ) );
    }

    boolean hasMaxAge = false;

    for ( int i = 1; i < parts.length; i++ )
    {
      int index = parts[ i ].indexOf( '=' );
      String attribute = (index == -1 ? parts[ i ] : parts[ i ].substring( 0, index )).trim();
      String argument = (index == -1 ? "" : parts[ i ].substring( index + 1 ).trim());

      // A value that fails to parse leaves maxAge and path as they were.
      try
      {
        if ( attribute.equalsIgnoreCase( "Path" ) )
          path = argument;
        else if ( attribute.equalsIgnoreCase( "Max-Age" ) )
        {
          // A negative Max-Age is held at 0, and Expires becomes the seconds from now, 0 if
          // already past. Max-Age always wins: hasMaxAge blocks a later Expires, and a later
          // Max-Age overwrites an earlier Expires.
          maxAge = Math.max( Long.parseLong( argument ), 0 );
          hasMaxAge = true;
        }
        else if ( attribute.equalsIgnoreCase( "Expires" ) && !hasMaxAge )
          maxAge = Math.max( ZonedDateTime.parse( argument, DateTimeFormatter.RFC_1123_DATE_TIME ).toEpochSecond() - System.currentTimeMillis() / 1000, 0 );
      }
      catch ( RuntimeException exception )
      {
        // an attribute that cannot be read is ignored, as RFC 6265 says
      }
    }
  }

  public String getName()
  {
    return name;
  }

  /**
   * @return the path the cookie is sent to, null for every path
   */

  public String getPath()
  {
    return path;
  }

  /**
   * @return the seconds the cookie lives from when it was set, -1 for a session cookie
   */

  public long getMaxAge()
  {
    return maxAge;
  }

  /**
   * @return name=value, as a Cookie header gives it
   */

  public String toString()
  {
    return name + "=" + value;
  }
}
