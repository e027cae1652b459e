/*
 * Creates client sockets. An endpoint whose protocol is "tcp" gets a plain connected socket. Any
 * other protocol gets TLS layered over the connected socket, with the certificate checked against
 * the host. The proxy variant connects plainly; the Socket-and-host variant can put TLS over an
 * already connected socket such as a tunnel.
 */
package electric.net.socket;

import electric.util.Context;
import electric.util.XURL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * creates client sockets: plain for "tcp" endpoints, TLS from the default
 * SSLContext for any other protocol (HTTPUtil gives https the protocol "ssl").
 */

public final class SocketFactories
{
  public static Socket createSocket( XURL endpoint, Context context )
    throws IOException
  {
    // Binds to no particular local address.
    return createSocket( endpoint, null, context );
  }

  /**
   * @param endpoint the endpoint to connect to
   * @param local the local address to bind to, null for any; no port means an ephemeral one
   * @param context the context of the message
   */

  public static Socket createSocket( XURL endpoint, XURL local, Context context )
    throws IOException
  {
    Socket socket = new Socket();

    if ( local != null )
      socket.bind( new InetSocketAddress( InetAddress.getByName( local.getHost() ), Math.max( local.getPort(), 0 ) ) );

    // No connect timeout is given, so the call blocks until the connection succeeds or fails. The
    // endpoint needs an explicit port: -1 makes InetSocketAddress throw IllegalArgumentException.
    socket.connect( new InetSocketAddress( endpoint.getHost(), endpoint.getPort() ) );

    // The protocol check ignores case, so "TCP" is plain as well.
    if ( endpoint.getProtocol().equalsIgnoreCase( "tcp" ) )
      return socket;

    return createSocket( socket, endpoint );
  }

  /**
   * @param proxy the http proxy to connect to
   */

  public static Socket createSocket( XURL proxy )
    throws IOException
  {
    // The Socket constructor connects immediately.
    return new Socket( proxy.getHost(), proxy.getPort() );
  }

  /**
   * layer TLS over a connected socket, such as a tunnel through a proxy.
   *
   * @param socket the connected socket
   * @param host the host at the far end, whose certificate must name it
   */

  public static Socket createSocket( Socket socket, XURL host )
    throws IOException
  {
    // autoClose is true, so closing the TLS socket also closes the one beneath it.
    SSLSocket sslSocket = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket( socket, host.getHost(), host.getPort(), true );
    SSLParameters parameters = sslSocket.getSSLParameters();
    // With the HTTPS algorithm set, the handshake fails if the server certificate does not name
    // the host.
    parameters.setEndpointIdentificationAlgorithm( "HTTPS" );
    sslSocket.setSSLParameters( parameters );

    return sslSocket;
  }
}
