/*
 * authenticateRealm stores the last challenge's host, realm, nonce, opaque, algorithm and qop
 * choice. Both it and preAuthenticate then call authorize, which bumps the nonce count and builds
 * the Authorization header from MD5 hashes. All state changes happen under the instance lock, so
 * each request sharing a session gets a distinct count.
 */
package electric.http.authentication.digest;

import electric.http.OutboundHTTPRequest;
import electric.http.authentication.IAuthSession;
import electric.security.credentials.PasswordCredentials;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Digest authentication (RFC 2617) with MD5 or MD5-sess, and qop "auth" or none.
 * once challenged, it answers each later request to the same host with the
 * nonce it holds and the next nonce count.
 */

public class DigestAuthSession
  implements IAuthSession
{
  private static final SecureRandom random = new SecureRandom();

  private PasswordCredentials credentials;

  // the host that issued the nonce
  private XURL host;
  private String realm;
  private String nonce;
  private String opaque;
  private String algorithm;

  // true if the server offered qop "auth"
  private boolean qop;

  // the number of requests sent with the nonce
  private int nc;

  public synchronized void preAuthenticate( XURL host, OutboundHTTPRequest request )
  {
    // Nothing is sent until a challenge has supplied a nonce, and nothing goes to a host that is
    // not equal to the one that issued it.
    if ( credentials == null || nonce == null || !host.equals( this.host ) )
      return;

    authorize( request );
  }

  public AuthHeaderData parseAuthHeader( String header )
  {
    return new AuthHeaderData( header );
  }

  public synchronized boolean authenticateRealm( XURL host, OutboundHTTPRequest request, AuthHeaderData data )
  {
    if ( credentials == null || !"Digest".equalsIgnoreCase( data.scheme ) )
      return false;

    boolean auth = false;
    // Example: qop "auth,auth-int" sets auth; "auth-int" alone leaves it false, and the check
    // below throws.
    String[] qops = (data.qop == null ? new String[ 0 ] : data.qop.split( "," ));

    for ( int i = 0; i < qops.length; i++ )
      auth |= qops[ i ].trim().equalsIgnoreCase( "auth" );

    if ( data.nonce == null || (data.qop != null && !auth) || !(data.algorithm == null || data.algorithm.equalsIgnoreCase( "MD5" ) || data.algorithm.equalsIgnoreCase( "MD5-sess" )) )
      throw new SecurityException( "unsupported digest challenge: qop " + data.qop + ", algorithm " + data.algorithm );

    // A new nonce restarts the count, so the first authorize sends 00000001; the same nonce again
    // keeps counting upward.
    if ( !data.nonce.equals( nonce ) )
      nc = 0;

    this.host = host;
    realm = data.realmName;
    nonce = data.nonce;
    opaque = data.opaque;
    algorithm = data.algorithm;
    qop = auth;
    authorize( request );

    return true;
  }

  /**
   * set the Authorization header with the next nonce count.
   */

  private void authorize( OutboundHTTPRequest request )
  {
    // nc goes up before use and is written as 8 hex digits, so the third request sends 00000003.
    // The client nonce is 64 random bits in hex, without leading zeros.
    String count = String.format( "%08x", ++nc );
    String cnonce = new BigInteger( 64, random ).toString( 16 );
    String ha1 = md5( credentials.user + ":" + realm + ":" + credentials.password );

    // For MD5-sess, HA1 is hashed again with the nonce and this request's client nonce, so it
    // changes with every request.
    if ( "MD5-sess".equalsIgnoreCase( algorithm ) )
      ha1 = md5( ha1 + ":" + nonce + ":" + cnonce );

    String ha2 = md5( request.getMethod() + ":" + request.getRequestURI() );
    // With qop, the response hashes HA1:nonce:nc:cnonce:auth:HA2; without it, HA1:nonce:HA2, where
    // HA2 hashes method:uri.
    String digest = md5( ha1 + ":" + nonce + ":" + (qop ? count + ":" + cnonce + ":auth:" : "") + ha2 );
    String header = "Digest username=\"" + credentials.user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + request.getRequestURI() + "\", response=\"" + digest + "\"";

    if ( algorithm != null )
      header += ", algorithm=" + algorithm;

    if ( opaque != null )
      header += ", opaque=\"" + opaque + "\"";

    if ( qop )
      header += ", qop=auth, nc=" + count + ", cnonce=\"" + cnonce + "\"";

    request.setHeader( "Authorization", header );
  }

  /**
   * @return the MD5 digest of the text as 32 hex digits
   */

  private static String md5( String text )
  {
    try
    {
      byte[] digest = MessageDigest.getInstance( "MD5" ).digest( text.getBytes( StandardCharsets.ISO_8859_1 ) );

      // The positive BigInteger and the zero-padding keep leading zero bytes, so the result is
      // always 32 digits.
      return String.format( "%032x", new BigInteger( 1, digest ) );
    }
    catch ( NoSuchAlgorithmException exception )
    {
      throw new SecurityException( exception.getMessage() );
    }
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
