/*
 * Parses an HTTP response from a SocketChannel. readHeaders must run first: it reads the status
 * line and headers and decides how the body is framed (empty, Content-Length, chunked, or until
 * the connection closes). Only then is the stream from getInputStream read. That stream counts
 * down remaining; at the body's end it clears the channel's pending-body mark and hands the
 * channel back through the owning HTTPMessage.
 */
package electric.http;

import electric.http.cookies.ClientCookie;
import electric.net.socket.SocketChannel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * an http response read from a channel: status line and headers, then a body
 * whose end releases the channel.
 */

public class InboundHTTPResponse
{
  // the message whose channel this response is read from, null for a CONNECT reply
  private HTTPMessage message;
  private SocketChannel channel;
  private String version;
  private int status;

  // { name, value } pairs in order
  private Vector headers = new Vector();

  // bytes left in the body or current chunk; -1 if the body ends when the connection does
  private long remaining;
  private boolean chunked;
  private boolean ended;

  public InboundHTTPResponse( HTTPMessage message )
  {
    this.message = message;
    this.channel = message.getChannel();
  }

  /**
   * @param request a CONNECT request, whose reply has no body
   */

  public InboundHTTPResponse( OutboundHTTPRequest request )
  {
    this.channel = request.getChannel();
  }

  /**
   * read the status line and the headers.
   *
   * @exception EOFException if the connection closes first
   */

  public void readHeaders()
    throws IOException
  {
    String line = readLine();

    if ( line == null )
      throw new EOFException( "connection closed before the response" );

    // Split on runs of spaces. A line with no second part or a non-numeric code raises a runtime
    // exception, which is turned into IOException below.
    String[] parts = line.split( " +" );

    try
    {
      version = parts[ 0 ];
      status = Integer.parseInt( parts[ 1 ] );
    }
    catch ( RuntimeException exception )
    {
      throw new IOException( "bad status line: " + line );
    }

    while ( (line = readLine()) != null && line.length() > 0 )
    {
      int colon = line.indexOf( ':' );

      // Lines with no colon, or with the colon at the start, are dropped; a blank line ends the
      // header.
      if ( colon > 0 )
        headers.addElement( new String[]{ line.substring( 0, colon ).trim(), line.substring( colon + 1 ).trim() } );
    }

    if ( line == null )
      throw new EOFException( "connection closed in the response header" );

    String encoding = getHeader( "Transfer-Encoding" );
    String length = getHeader( "Content-Length" );
    chunked = (encoding != null && encoding.toLowerCase().indexOf( "chunked" ) != -1);

    // There is no body for a CONNECT reply (no message), 1xx, 204 or 304. A chunked body starts at
    // 0, so the first read fetches a chunk size. Otherwise the length is Content-Length, or -1 to
    // read until the connection closes.
    if ( message == null || status < 200 || status == 204 || status == 304 )
      remaining = 0;
    else if ( !chunked )
      remaining = (length == null ? -1 : Long.parseLong( length ));

    // Marks the channel as holding unread body whenever the body is chunked or not known to be
    // empty; endBody clears the mark.
    channel.setPendingBody( chunked || remaining != 0 );
  }

  public int getStatus()
  {
    return status;
  }

  /**
   * @return the first value of the header (any case), or null
   */

  public String getHeader( String name )
  {
    Vector values = getValues( headers, name );

    return (values.isEmpty() ? null : (String) values.firstElement());
  }

  /**
   * @return every value of the header (any case), possibly none
   */

  public Enumeration getHeaders( String name )
  {
    return getValues( headers, name ).elements();
  }

  static Vector getValues( Vector headers, String name )
  {
    Vector values = new Vector();

    for ( int i = 0; i < headers.size(); i++ )
    {
      String[] header = (String[]) headers.elementAt( i );

      if ( header[ 0 ].equalsIgnoreCase( name ) )
        values.addElement( header[ 1 ] );
    }

    return values;
  }

  /**
   * @return true if the server keeps the connection and the body's end is known
   */

  public boolean isKeepAlive()
  {
    // Example: HTTP/1.1 with no Connection header and a Content-Length is kept alive. With neither
    // a length nor chunking the body ends only at close, so remaining is -1 and the answer is
    // false.
    return OutboundHTTPRequest.isKeepAlive( version, getHeader( "Connection" ) ) && (chunked || remaining != -1);
  }

  /**
   * @param requestURI the uri of the request, for cookies without a path
   * @return the cookies the response sets, null if none
   */

  public ClientCookie[] getCookies( String requestURI )
  {
    Vector values = getValues( headers, "Set-Cookie" );

    if ( values.isEmpty() )
      return null;

    ClientCookie[] cookies = new ClientCookie[ values.size() ];

    for ( int i = 0; i < cookies.length; i++ )
      cookies[ i ] = new ClientCookie( (String) values.elementAt( i ), requestURI );

    return cookies;
  }

  /**
   * @return the body; once read to its end the channel is released to the pool
   * (if kept alive) or closed
   */

  public InputStream getInputStream()
  {
    return new InputStream()
    {
      public int read()
        throws IOException
      {
        byte[] bytes = new byte[ 1 ];

        return (read( bytes, 0, 1 ) == -1 ? -1 : bytes[ 0 ] & 0xff);
      }

      public int read( byte[] bytes, int offset, int length )
        throws IOException
      {
        return readBody( bytes, offset, length );
      }
    };
  }

  private synchronized int readBody( byte[] bytes, int offset, int length )
    throws IOException
  {
    if ( ended )
      return -1;

    if ( chunked && remaining == 0 )
    {
      // chunk size in hex, any extension after ';'
      String line = readLine();

      // After a chunk's data, the next call first meets the CRLF that closes that chunk, read here
      // as an empty line. Example: for 5 CRLF hello CRLF 0 CRLF CRLF, the first call reads size 5.
      // A later call reads the empty line, then 0, skips to the blank line and ends.
      if ( line != null && line.length() == 0 )
        line = readLine();

      if ( line == null )
        throw new EOFException( "connection closed in a chunked body" );

      remaining = Long.parseLong( line.split( ";" )[ 0 ].trim(), 16 );

      if ( remaining == 0 )
      {
        // skip the trailer
        while ( (line = readLine()) != null && line.length() > 0 )
          ;

        return endBody();
      }
    }

    if ( remaining == 0 )
      return endBody();

    // Never asks for more than the bytes left, so the channel is not read past this body; the int
    // cast cannot overflow since the minimum is at most length.
    int count = channel.getInputStream().read( bytes, offset, (int) (remaining < 0 ? length : Math.min( length, remaining )) );

    if ( count == -1 )
    {
      if ( remaining < 0 )
        return endBody();

      throw new EOFException( "connection closed in the response body" );
    }

    if ( remaining > 0 )
      remaining -= count;

    // A fixed-length body ends as soon as its last byte is read, so the channel is released before
    // the caller sees -1. A chunk that reaches zero instead waits for the next size line.
    if ( remaining == 0 && !chunked )
      endBody();

    return count;
  }

  private int endBody()
    throws IOException
  {
    ended = true;
    channel.setPendingBody( false );

    // Released only if the message's channel is still this one.
    if ( message != null && message.getChannel() == channel )
      message.releaseChannel();

    return -1;
  }

  /**
   * @return a line without its CR LF, or null at the end of the stream
   */

  private String readLine()
    throws IOException
  {
    InputStream input = channel.getInputStream();
    StringBuffer line = new StringBuffer();
    int c;

    // Bytes are read one at a time and each becomes one char. A final line without LF is still
    // returned; null comes back only when the stream ended before any byte.
    while ( (c = input.read()) != -1 && c != '\n' )
      line.append( (char) c );

    if ( c == -1 && line.length() == 0 )
      return null;

    int end = line.length();

    return (end > 0 && line.charAt( end - 1 ) == '\r' ? line.substring( 0, end - 1 ) : line.toString());
  }
}
