/*
 * Starts a named non-daemon thread at construction that sleeps until stop interrupts it. The empty
 * catch then lets run return, and the thread ends.
 */
package electric.util.thread;

/**
 * A thread that does nothing until stopped. Being no daemon, it keeps the JVM alive meanwhile, for
 * example while an application restarts.
 */
public class IdleTask
{
	private Thread thread;


	public IdleTask()
	{
		thread = new Thread( "IdleTask" )
		{
			public void run()
			{
				try
				{
					Thread.sleep( Long.MAX_VALUE );
				}
				catch ( InterruptedException exception )
				{
				}
			}
		};

		thread.start();
	}


	public void stop()
	{
		thread.interrupt();
	}
}
