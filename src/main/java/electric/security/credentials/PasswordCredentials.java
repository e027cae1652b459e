/*
 * Holds a user name and password in public, mutable fields.
 */
package electric.security.credentials;

/**
 * a user name and password.
 */

public class PasswordCredentials
{
  /**
   * Fields are public and not final, so holders can change them after construction.
   */
  public String user;
  public String password;

  /**
   * @param user the user name
   * @param password the password, may be null
   */

  public PasswordCredentials( String user, String password )
  {
    this.user = user;
    this.password = password;
  }
}
