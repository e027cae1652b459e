/*
 * Records a failed attempt to reach an endpoint: the IOException, how often a failure of the same
 * class recurred, and when. NetLog stores these events per endpoint. matches decides whether a new
 * failure counts as a recurrence, and retry spaces out further attempts with a doubling wait.
 * count and time are changed under the object's lock.
 */
package electric.net.event;

import electric.util.XURL;

import java.io.IOException;

/**
 * a failure to reach an endpoint: the exception, how often it occurred and when
 * it last did.
 */

public class NetEvent
{
  // the wait before a retry doubles with each occurrence up to this limit
  private static final long maxWait = 60000;

  private XURL endpoint;
  private IOException exception;
  /**
   * The first occurrence counts as 1, so the first wait is 1000 ms.
   */
  private int count = 1;
  private long time = System.currentTimeMillis();

  public NetEvent( XURL endpoint, IOException exception )
  {
    this.endpoint = endpoint;
    this.exception = exception;
  }

  public XURL getEndpoint()
  {
    return endpoint;
  }

  /**
   * @return true if the same exception occurred at the same endpoint
   */

  public boolean matches( XURL endpoint, IOException exception )
  {
    // Only the exception class is compared, not its message, so any two ConnectException failures
    // match.
    return this.endpoint.equals( endpoint ) && this.exception.getClass() == exception.getClass();
  }

  public synchronized void reoccurred()
  {
    count++;
    time = System.currentTimeMillis();
  }

  /**
   * @return true once a second has passed since the last occurrence, twice
   * as long for each further one
   */

  public synchronized boolean retry()
  {
    // The wait for count n is 1000·2^(n−1) ms: count 1 gives 1000, count 3 gives 4000, and count 7
    // gives 64000, capped to 60000. The shift is capped at 16 so large counts cannot overflow.
    long wait = Math.min( maxWait, 1000L << Math.min( count - 1, 16 ) );

    return System.currentTimeMillis() - time >= wait;
  }

  /**
   * throw the exception that occurred.
   */

  public void rethrow()
    throws IOException
  {
    // The stored instance is thrown, so its stack trace is that of the original failure.
    throw exception;
  }
}
