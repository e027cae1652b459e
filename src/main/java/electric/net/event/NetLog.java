/*
 * Keeps a process-wide table of the most recent failure event for each endpoint, used to look up,
 * record and clear failures.
 */
package electric.net.event;

import electric.util.XURL;

import java.util.Hashtable;

/**
 * the last failure to reach each endpoint, for the whole process.
 */

public final class NetLog
{
  // endpoint -> event
  private static final Hashtable events = new Hashtable();

  /**
   * @return the last event of the endpoint, null if there is none
   */

  public static NetEvent getEvent( XURL endpoint )
  {
    // Hashtable locks each call; a null endpoint throws NullPointerException.
    return (NetEvent) events.get( endpoint );
  }

  public static void addEvent( NetEvent event )
  {
    // Replaces any earlier event for the same endpoint.
    events.put( event.getEndpoint(), event );
  }

  public static void removeEvents( XURL endpoint )
  {
    // Clears the record, for example after the endpoint is reached again.
    events.remove( endpoint );
  }
}
