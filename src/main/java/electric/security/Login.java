/*
 * Keeps a process-wide Hashtable from realm name to the password credentials used to answer that
 * realm's challenges. Setting credentials for a realm replaces any earlier ones.
 */
package electric.security;

import electric.security.credentials.PasswordCredentials;

import java.util.Hashtable;

/**
 * the credentials known for each realm, for clients that are challenged by a realm
 * without being given a user and password.
 */

public final class Login
{
  // realm name -> credentials
  private static final Hashtable credentials = new Hashtable();

  /**
   * @param realm the realm name
   * @param login the credentials to answer a challenge of the realm with
   */

  public static void setCredentials( String realm, PasswordCredentials login )
  {
    // Hashtable rejects a null realm or null credentials with NullPointerException, so credentials
    // cannot be cleared by passing null.
    credentials.put( realm, login );
  }

  /**
   * @param realm the realm name
   * @return the credentials of the realm, null if the realm is unknown
   */

  public static PasswordCredentials getCredentials( String realm )
  {
    // Realm names are matched exactly, including case.
    return (PasswordCredentials) credentials.get( realm );
  }
}
