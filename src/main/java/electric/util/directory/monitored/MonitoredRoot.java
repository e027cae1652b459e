/*
 * start takes a first snapshot of the watched files on the caller's thread; a watcher thread then
 * takes a new snapshot every INTERVAL milliseconds, and fire compares it with the previous one. A
 * snapshot maps each accepted File to its lastModified time. The thread field also serves as the
 * stop signal: stop clears it, and the watcher ends once nextLook finds it is no longer the
 * current thread, so a later start can launch a new watcher while the old one finishes its sleep.
 */
package electric.util.directory.monitored;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Watches the files under a folder by polling: each second it compares their modification times
 * with the last look and tells its listeners what was added, removed or modified. A listener may
 * stop and start the root from the root's own thread.
 */
public class MonitoredRoot
{
	/**
	 * A file added and removed again within one interval is never reported.
	 */
	private static final long INTERVAL = 1000;

	private File root;
	private boolean recursive;
	private boolean directories;
	private FileFilter filter;
	private boolean daemon;
	private Vector listeners = new Vector();
	private Thread thread;


	/**
	 * @param recursive whether files in sub-folders are watched
	 * @param directories whether folders the filter accepts are watched as files
	 * @param filter the files watched
	 * @param daemon whether the watching thread is a daemon
	 */
	public MonitoredRoot( File root, boolean recursive, boolean directories, FileFilter filter, boolean daemon )
	{
		this.root = root;
		this.recursive = recursive;
		this.directories = directories;
		this.filter = filter;
		this.daemon = daemon;
	}


	public void addEventListener( IFileEventListener listener )
	{
		listeners.addElement( listener );
	}


	public synchronized void start()
	{
		// A second start while a watcher is current does nothing, so one field never stands for
		// two live watchers.
		if ( thread != null )
		{
			return;
		}

		// The first scan runs before start returns, so files present at that point are never
		// reported as added.
		final Hashtable first = scan( root, new Hashtable() );

		thread = new Thread( "MonitoredRoot " + root )
		{
			public void run()
			{
				Hashtable files = first;

				while ( nextLook( this ) )
				{
					Hashtable now = scan( root, new Hashtable() );

					fire( files, now );
					files = now;
				}
			}
		};

		thread.setDaemon( daemon );
		thread.start();
	}


	/**
	 * Does not wait for the thread, which ends at its next look.
	 */
	public synchronized void stop()
	{
		thread = null;
	}


	/**
	 * Waits for the next look; false once current is no longer the root's thread.
	 */
	private boolean nextLook( Thread current )
	{
		try
		{
			Thread.sleep( INTERVAL );
		}
		catch ( InterruptedException exception )
		{
		}

		synchronized( this )
		{
			// The field is read under the same lock that start and stop hold; once stop, or stop
			// followed by start, replaces it, the old watcher gets false and exits.
			return (thread == current);
		}
	}


	private Hashtable scan( File folder, Hashtable files )
	{
		File[] entries = folder.listFiles();

		for ( int i = 0; entries != null && i < entries.length; i++ )
		{
			boolean isDirectory = entries[ i ].isDirectory();

			// Folders are recorded only when directories is set and the filter accepts them, but
			// with recursive set they are always walked, even when the filter rejects them.
			if ( (directories || !isDirectory) && filter.accept( entries[ i ] ) )
			{
				files.put( entries[ i ], Long.valueOf( entries[ i ].lastModified() ) );
			}

			if ( isDirectory && recursive )
			{
				scan( entries[ i ], files );
			}
		}

		return files;
	}


	private void fire( Hashtable before, Hashtable now )
	{
		Vector added = new Vector();
		Vector removed = new Vector();
		Vector modified = new Vector();

		for ( Enumeration e = now.keys(); e.hasMoreElements(); )
		{
			Object file = e.nextElement();
			Object time = before.get( file );

			// A file with no earlier time is new; a different Long is a modification, for example
			// 1000 before and 2000 now.
			if ( time == null )
			{
				added.addElement( file );
			}
			else if ( !time.equals( now.get( file ) ) )
			{
				modified.addElement( file );
			}
		}

		for ( Enumeration e = before.keys(); e.hasMoreElements(); )
		{
			Object file = e.nextElement();

			if ( !now.containsKey( file ) )
			{
				removed.addElement( file );
			}
		}

		// Each listener gets added, then removed, then modified, each only when non-empty; toArray
		// makes a fresh array for every call, so one listener's changes to its array do not reach
		// the next.
		for ( int i = 0; i < listeners.size(); i++ )
		{
			IFileEventListener listener = (IFileEventListener) listeners.elementAt( i );

			if ( added.size() > 0 )
			{
				listener.filesAdded( toArray( added ) );
			}

			if ( removed.size() > 0 )
			{
				listener.filesRemoved( toArray( removed ) );
			}

			if ( modified.size() > 0 )
			{
				listener.filesModified( toArray( modified ) );
			}
		}
	}


	private static File[] toArray( Vector files )
	{
		File[] array = new File[ files.size() ];

		files.copyInto( array );

		return array;
	}
}
