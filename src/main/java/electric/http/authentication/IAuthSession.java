/*
 * Defines the cycle a client follows for one scheme. It calls preAuthenticate before a send; on a
 * challenge it calls parseAuthHeader, then authenticateRealm, and resends when that returns true.
 * Credentials given to setCredentials feed both steps. The shown implementations synchronize these
 * calls, as one session is shared across messages.
 */
package electric.http.authentication;

import electric.http.OutboundHTTPRequest;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;

/**
 * the state of one authentication scheme for a context, shared by the messages
 * sent with it.
 */

public interface IAuthSession
{
  /**
   * set the Authorization header of a request before it is sent, if the session
   * can already answer for the host; calling it again on the same request changes nothing.
   */

  void preAuthenticate( XURL host, OutboundHTTPRequest request );

  /**
   * @param header a WWW-Authenticate value
   * @return its parts, never null; the realm is "" if it names none
   */

  AuthHeaderData parseAuthHeader( String header );

  /**
   * answer a challenge by setting the Authorization header of the request.
   *
   * @return true if the header was set and the request is worth resending; false
   * for a challenge of another scheme or without credentials
   * @exception SecurityException if the challenge asks for what the session cannot do
   */

  boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data );

  /**
   * Returns what setCredentials last stored, or null before any call.
   */
  PasswordCredentials getCredentials();

  /**
   * @param credentials the user and password to answer with, may be null
   */

  void setCredentials( PasswordCredentials credentials );
}
