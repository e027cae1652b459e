/*
 * Answers any Basic challenge, whatever its realm, with the stored credentials, and sends them in
 * advance on every request once they are set. Credentials are read and written under the instance
 * lock.
 */
package electric.http.authentication.basic;

import electric.http.OutboundHTTPRequest;
import electric.http.authentication.IAuthSession;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.string.Base64;

/**
 * Basic authentication: the user and password in every request.
 */

public class BasicAuthSession
  implements IAuthSession
{
  private PasswordCredentials credentials;

  public synchronized void preAuthenticate( XURL host, OutboundHTTPRequest request )
  {
    // The header value is "Basic " followed by Base64 of user:password. host is not consulted, so
    // every request through this session gets it.
    if ( credentials != null )
      request.setHeader( "Authorization", "Basic " + Base64.toBase64( (credentials.user + ":" + credentials.password).getBytes() ) );
  }

  public AuthHeaderData parseAuthHeader( String header )
  {
    return new AuthHeaderData( header );
  }

  public synchronized boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data )
  {
    if ( credentials == null || !"Basic".equalsIgnoreCase( data.scheme ) )
      return false;

    // Reuses preAuthenticate, which sets the header because credentials were just found non-null
    // under the same lock.
    preAuthenticate( host, request );

    return true;
  }

  public synchronized PasswordCredentials getCredentials()
  {
    return credentials;
  }

  public synchronized void setCredentials( PasswordCredentials credentials )
  {
    this.credentials = credentials;
  }
}
