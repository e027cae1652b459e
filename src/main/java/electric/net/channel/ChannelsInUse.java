/*
 * Tracks the socket channels currently in use in a Vector. add and remove change the set, and
 * getChannels copies it into a list for callers to walk.
 */
package electric.net.channel;

import electric.net.socket.SocketChannel;
import electric.util.list.LinkedList;

import java.util.Vector;

/**
 * the channels checked out of the pool or newly connected, and not yet released.
 */

public class ChannelsInUse
{
  /**
   * Vector synchronizes each call, so add and remove can come from different threads.
   */
  private Vector channels = new Vector();

  public void add( SocketChannel channel )
  {
    channels.addElement( channel );
  }

  /**
   * @param channel a channel, which need not be in the set
   */

  public void remove( SocketChannel channel )
  {
    // Only the first equal element is removed; an absent channel leaves the set unchanged.
    channels.removeElement( channel );
  }

  /**
   * @return a snapshot of the channels in use
   */

  public LinkedList getChannels()
  {
    // The copy does not follow later adds or removes.
    LinkedList list = new LinkedList();
    list.addAll( channels );

    return list;
  }
}
