/*
 * Unchecked SecurityException that carries the response whose challenge went unanswered, so a
 * caller can inspect it through getResponse.
 */
package electric.http.authentication;

import electric.http.InboundHTTPResponse;

/**
 * thrown when a client cannot answer a server's authentication challenge.
 */

public class ClientAuthenticationException
  extends SecurityException
{
  private InboundHTTPResponse response;

  /**
   * @param message the reason
   * @param response the response with the challenge
   */

  public ClientAuthenticationException( String message, InboundHTTPResponse response )
  {
    super( message );
    this.response = response;
  }

  public InboundHTTPResponse getResponse()
  {
    return response;
  }
}
