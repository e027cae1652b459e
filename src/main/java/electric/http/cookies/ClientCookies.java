/*
 * Keeps a jar of received cookies for each Context in a static map. The map holds its keys weakly,
 * so a jar is dropped once its Context is no longer referenced elsewhere. addCookie stores cookies
 * as responses set them, and getCookieHolders hands out the jar when a request is built. Both
 * methods lock the class, and readers get a copy of the jar, so a later addition never changes an
 * array already returned.
 */
package electric.http.cookies;

import electric.util.Context;

import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * the cookies of each context: every request sent with a context carries the
 * unexpired cookies that earlier responses set on it, path permitting.
 */

public final class ClientCookies
{
  // context -> vector of cookie holders
  private static final Map jars = new WeakHashMap();

  /**
   * @return the cookies of the context, null if it has none
   */

  public static synchronized CookieHolder[] getCookieHolders( Context context )
  {
    // Context does not override equals, so each Context object has its own jar, even if two
    // contexts hold the same properties.
    Vector jar = (Vector) jars.get( context );

    if ( jar == null )
      return null;

    // The jar is copied into a fresh array, so callers can iterate it outside the lock.
    CookieHolder[] holders = new CookieHolder[ jar.size() ];
    jar.copyInto( holders );

    return holders;
  }

  /**
   * store a cookie, replacing one with the same name and path.
   */

  public static synchronized void addCookie( Context context, ClientCookie cookie )
  {
    Vector jar = (Vector) jars.get( context );

    if ( jar == null )
      jars.put( context, jar = new Vector() );

    // The loop steps i back after a removal so that the element shifted into slot i is also
    // checked.
    for ( int i = 0; i < jar.size(); i++ )
    {
      ClientCookie old = ((CookieHolder) jar.elementAt( i )).getCookie();

      // String.valueOf turns a null path into the text "null", so two null paths match without a
      // NullPointerException.
      if ( old.getName().equals( cookie.getName() ) && String.valueOf( old.getPath() ).equals( String.valueOf( cookie.getPath() ) ) )
        jar.removeElementAt( i-- );
    }

    // The new holder goes at the end and is stamped with the current time, which starts its
    // max-age countdown.
    jar.addElement( new CookieHolder( cookie ) );
  }
}
