/*
 * Wraps a connected Socket with buffered streams that count the bytes passing through them. It
 * also carries the flags a connection pool reads. keepAlive and pendingBody together decide
 * through getKeepAlive whether the channel may go back to the pool. keptAlive marks a reused
 * channel. The counters include bytes still held in the buffers: written bytes reach the socket
 * only when the output is flushed.
 */
package electric.net.socket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * a connected socket with buffered streams that count the bytes read and written,
 * and the state a pool of persistent connections keeps for it.
 */

public class SocketChannel
{
  private Socket socket;
  private String protocol;
  private InputStream input;
  private OutputStream output;
  private long bytesRead;
  private long bytesWritten;

  // true if the channel may return to the pool after this exchange
  private boolean keepAlive;

  // true if the channel was reused from the pool
  private boolean keptAlive;

  // true while a response body has not been read to its end
  private boolean pendingBody;

  // 0 = active, 2 = idle in the pool
  private int state;

  public SocketChannel( Socket socket, String protocol )
    throws IOException
  {
    this.socket = socket;
    this.protocol = protocol;

    // FilterInputStream.read(byte[]) calls the three-argument read, so every read path is counted
    // exactly once.
    input = new FilterInputStream( new BufferedInputStream( socket.getInputStream() ) )
    {
      public int read()
        throws IOException
      {
        int b = in.read();

        // End of stream (-1) is not counted.
        if ( b != -1 )
          bytesRead++;

        return b;
      }

      public int read( byte[] bytes, int offset, int length )
        throws IOException
      {
        int n = in.read( bytes, offset, length );

        // A result of -1 or 0 adds nothing.
        if ( n > 0 )
          bytesRead += n;

        return n;
      }
    };

    // The buffer wraps the socket stream, so small writes are batched until flush.
    output = new FilterOutputStream( new BufferedOutputStream( socket.getOutputStream() ) )
    {
      public void write( int b )
        throws IOException
      {
        out.write( b );
        bytesWritten++;
      }

      // This override passes the whole range on in one call; FilterOutputStream's own version
      // would write byte by byte through write(int). The length is counted only after the write
      // returns without throwing.
      public void write( byte[] bytes, int offset, int length )
        throws IOException
      {
        out.write( bytes, offset, length );
        bytesWritten += length;
      }
    };
  }

  public InputStream getInputStream()
  {
    return input;
  }

  public OutputStream getOutputStream()
  {
    return output;
  }

  public long getBytesRead()
  {
    return bytesRead;
  }

  public long getBytesWritten()
  {
    return bytesWritten;
  }

  public void setKeepAlive( boolean keepAlive )
  {
    this.keepAlive = keepAlive;
  }

  /**
   * @return true if the channel may be pooled: kept alive by both sides and
   * no response body left unread on it
   */

  public boolean getKeepAlive()
  {
    // A pending body means the peer may still send data, so the channel is not reusable until that
    // body is read to its end.
    return keepAlive && !pendingBody;
  }

  public void setKeptAlive( boolean keptAlive )
  {
    this.keptAlive = keptAlive;
  }

  public boolean getKeptAlive()
  {
    return keptAlive;
  }

  public void setPendingBody( boolean pendingBody )
  {
    this.pendingBody = pendingBody;
  }

  /**
   * @return the read timeout in milliseconds, 0 for none
   */

  public int getTimeout()
    throws IOException
  {
    // Both timeout methods use the socket's SO_TIMEOUT: a blocked read throws
    // SocketTimeoutException after that many milliseconds.
    return socket.getSoTimeout();
  }

  public void setTimeout( int timeout )
    throws IOException
  {
    socket.setSoTimeout( timeout );
  }

  public void setState( int state )
  {
    this.state = state;
  }

  public boolean isClosed()
  {
    // Socket.isClosed is true only after close has been called locally; a peer that hung up is not
    // detected here.
    return socket.isClosed();
  }

  public void close()
    throws IOException
  {
    // Closing the socket also closes its streams.
    socket.close();
  }

  public String toString()
  {
    return "SocketChannel( " + protocol + ", " + socket.getLocalSocketAddress() + " -> " + socket.getRemoteSocketAddress() + ", state " + state + " )";
  }
}
