/*
 * Pairs a client cookie with the moment it was stored, so that its max-age, counted in seconds,
 * can be checked against the clock.
 */
package electric.http.cookies;

/**
 * a cookie with the time it was stored.
 */

public class CookieHolder
{
  private ClientCookie cookie;
  /**
   * Set when the holder is built, which is when addCookie stores the cookie.
   */
  private long stored = System.currentTimeMillis();

  public CookieHolder( ClientCookie cookie )
  {
    this.cookie = cookie;
  }

  public ClientCookie getCookie()
  {
    return cookie;
  }

  /**
   * @return true if the cookie's lifetime has passed; a session cookie never expires
   */

  public boolean expired()
  {
    long maxAge = cookie.getMaxAge();

    // Max-age is in seconds. A cookie stored at T with maxAge 60 expires at T+60000 ms, and maxAge
    // 0 is expired at once.
    return maxAge != -1 && System.currentTimeMillis() >= stored + maxAge * 1000;
  }
}
