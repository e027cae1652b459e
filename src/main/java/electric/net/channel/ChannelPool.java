/*
 * Caches idle socket channels in a list kept in insertion order, oldest first. get hands one out
 * for an endpoint, and put returns it once an exchange ends. Both methods lock the pool. When the
 * size limit is reached, the oldest channels are evicted and closed.
 */
package electric.net.channel;

import electric.net.socket.SocketChannel;
import electric.util.XURL;

import java.util.Vector;

/**
 * idle persistent channels keyed by the endpoint (protocol, host and port) they
 * are connected to, oldest first.
 */

public class ChannelPool
{
  // { endpoint, channel } pairs, oldest first
  private Vector entries = new Vector();
  /**
   * A default of 20 channels across all endpoints, not per endpoint.
   */
  private int maxCacheSize = 20;

  /**
   * take an open channel to the endpoint out of the pool.
   *
   * @return the channel, or null if there is none
   */

  public synchronized Object get( XURL endpoint )
  {
    for ( int i = 0; i < entries.size(); i++ )
    {
      Object[] entry = (Object[]) entries.elementAt( i );
      SocketChannel channel = (SocketChannel) entry[ 1 ];

      // XURL compares by its text form, so the endpoint must be spelled exactly as it was when the
      // channel was put.
      if ( entry[ 0 ].equals( endpoint ) )
      {
        // Every matching entry is removed, including one whose channel has closed, so stale
        // channels are discarded during the search; i steps back to revisit the shifted slot.
        entries.removeElementAt( i-- );

        if ( !channel.isClosed() )
          return channel;
      }
    }

    return null;
  }

  /**
   * cache a channel, dropping and closing the oldest ones at the size limit.
   * a channel already cached is not cached twice.
   */

  public synchronized void put( XURL endpoint, SocketChannel channel )
  {
    // The check is by identity, so the same channel is never held twice, even under a different
    // endpoint.
    for ( int i = 0; i < entries.size(); i++ )
      if ( ((Object[]) entries.elementAt( i ))[ 1 ] == channel )
        return;

    // The oldest entries go first until there is room. The isEmpty guard ends the loop when the
    // limit is zero or negative, leaving only the new entry. With the limit at 20 and 20 entries,
    // one is evicted and the size returns to 20.
    while ( !entries.isEmpty() && entries.size() >= maxCacheSize )
    {
      Object[] entry = (Object[]) entries.remove( 0 );

      // A failure to close an evicted channel is ignored; the entry is already gone.
      try
      {
        ((SocketChannel) entry[ 1 ]).close();
      }
      catch ( Exception exception )
      {
        // already closed
      }
    }

    entries.addElement( new Object[]{ endpoint, channel } );
  }

  public synchronized void setMaxCacheSize( int limit )
  {
    maxCacheSize = limit;
  }
}
