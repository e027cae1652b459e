/*
 * Accumulates a request line, a Host taken from setPath, ordered headers and cookies, and an
 * optional byte body. toString renders the header block; flushHeader writes it once in ISO-8859-1,
 * and writeSource writes the body straight to the channel, so the header must be flushed first.
 * The flushedHeader flag stops later flushHeader or flush calls from writing the header again
 * until setFlushedHeader(false) clears it.
 */
package electric.http;

import electric.http.cookies.ClientCookie;
import electric.net.socket.SocketChannel;
import electric.util.XURL;

import java.io.IOException;
import java.util.Vector;

/**
 * an http request to write on a channel: request line, headers, cookies and
 * an optional body of bytes, so it can always be resent.
 */

public class OutboundHTTPRequest
{
  private String method = "GET";
  private String version = "HTTP/1.1";
  private String requestURI = "/";

  // host[:port] for the Host header, set by setPath
  private String host;

  // { name, value } pairs in order
  private Vector headers = new Vector();
  private Vector cookies = new Vector();
  private SocketChannel channel;
  private boolean flushedHeader;
  private byte[] source;

  public void setMethod( String method )
  {
    this.method = method;
  }

  public String getMethod()
  {
    return method;
  }

  public void setVersion( String version )
  {
    this.version = version;
  }

  public void setRequestURI( String requestURI )
  {
    this.requestURI = requestURI;
  }

  public String getRequestURI()
  {
    return requestURI;
  }

  /**
   * address the request to a url: its path and query become the request uri
   * ("/" if empty) and its host and port the Host header.
   */

  public void setPath( XURL url )
  {
    String file = url.getFile();

    // The fragment is cut because only the path and query go into the request line; e.g.
    // "/a/b?x=1#top" becomes "/a/b?x=1".
    if ( file.indexOf( '#' ) != -1 )
      file = file.substring( 0, file.indexOf( '#' ) );

    requestURI = (file.length() == 0 ? "/" : file);
    // The port is added only when the URL gives one (getPort not -1), e.g. "host:8080".
    host = url.getHost() + (url.getPort() == -1 ? "" : ":" + url.getPort());
  }

  /**
   * add a header, after any others of the same name.
   */

  public void addHeader( String name, String value )
  {
    headers.addElement( new String[]{ name, value } );
  }

  /**
   * set a header, replacing any others of the same name.
   */

  public void setHeader( String name, String value )
  {
    for ( int i = 0; i < headers.size(); i++ )
      if ( ((String[]) headers.elementAt( i ))[ 0 ].equalsIgnoreCase( name ) )
        headers.removeElementAt( i-- );

    addHeader( name, value );
  }

  /**
   * @return the first value of the header (any case), or null
   */

  public String getHeader( String name )
  {
    Vector values = InboundHTTPResponse.getValues( headers, name );

    return (values.isEmpty() ? null : (String) values.firstElement());
  }

  public void addCookie( ClientCookie cookie )
  {
    cookies.addElement( cookie );
  }

  public void setChannel( SocketChannel channel )
  {
    this.channel = channel;
  }

  public SocketChannel getChannel()
  {
    return channel;
  }

  public void setFlushedHeader( boolean flushedHeader )
  {
    this.flushedHeader = flushedHeader;
  }

  /**
   * write the request line, headers and cookies, unless already written.
   */

  public void flushHeader()
    throws IOException
  {
    if ( flushedHeader )
      return;

    channel.getOutputStream().write( toString().getBytes( "ISO-8859-1" ) );
    flushedHeader = true;
  }

  /**
   * set the body, and its Content-Length.
   */

  public void setSource( byte[] source )
  {
    this.source = source;
    // source must not be null, as its length is read here; any earlier Content-Length is replaced.
    setHeader( "Content-Length", String.valueOf( source.length ) );
  }

  /**
   * write the body, if there is one.
   */

  public void writeSource()
    throws IOException
  {
    if ( source != null )
      channel.getOutputStream().write( source );
  }

  /**
   * write the header if it is not yet written, then flush the channel.
   */

  public void flush()
    throws IOException
  {
    flushHeader();
    // flush does not write the body; for a request with one, writeSource has to run between
    // flushHeader and flush.
    channel.getOutputStream().flush();
  }

  /**
   * @return true, as a body of bytes can always be resent
   */

  public boolean canResendSource()
  {
    return true;
  }

  public boolean isKeepAlive()
  {
    return isKeepAlive( version, getHeader( "Connection" ) );
  }

  /**
   * @return true for HTTP/1.1 without "Connection: close", or HTTP/1.0 with "Connection: keep-alive"
   */

  static boolean isKeepAlive( String version, String connection )
  {
    // Example: HTTP/1.1 with no Connection header gives true. HTTP/1.0 without "keep-alive" gives
    // false, as does any other version without it.
    if ( "HTTP/1.1".equalsIgnoreCase( version ) )
      return !"close".equalsIgnoreCase( connection );

    return "keep-alive".equalsIgnoreCase( connection );
  }

  /**
   * @return the header as written: request line, Host, headers, Cookie and a blank line
   */

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( method ).append( ' ' ).append( requestURI ).append( ' ' ).append( version ).append( "\r\n" );

    // a CONNECT request names the host in its uri
    String hostName = (host == null && "CONNECT".equalsIgnoreCase( method ) ? requestURI : host);

    // Without setPath, and outside a CONNECT request, no Host line is written.
    if ( hostName != null )
      buffer.append( "Host: " ).append( hostName ).append( "\r\n" );

    for ( int i = 0; i < headers.size(); i++ )
    {
      String[] header = (String[]) headers.elementAt( i );
      buffer.append( header[ 0 ] ).append( ": " ).append( header[ 1 ] ).append( "\r\n" );
    }

    // All cookies go on one Cookie line joined by "; ", e.g. a=1 and b=2 give "Cookie: a=1; b=2".
    // With no cookies, no line is written.
    for ( int i = 0; i < cookies.size(); i++ )
      buffer.append( i == 0 ? "Cookie: " : "; " ).append( cookies.elementAt( i ) ).append( i == cookies.size() - 1 ? "\r\n" : "" );

    // The final CRLF makes the blank line that ends the header.
    return buffer.append( "\r\n" ).toString();
  }
}
