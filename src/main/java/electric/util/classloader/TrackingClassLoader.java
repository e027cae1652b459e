/*
 * Loads classes parent-first and defines only those its parent cannot find, reading them through a
 * ClassPathSource: findClass asks getSource for the file that holds the class, then asks getBytes
 * for its bytes. The file behind each defined class is kept, so usesFiles can tell whether changed
 * class files or jars touch classes this loader defined. Every loadClass call also adds the loader
 * to the calling thread's "classloaders" Vector, so a caller can collect the loaders a task went
 * through.
 */
package electric.util.classloader;

import electric.util.Context;
import electric.util.classloader.filters.IClassFilter;
import electric.util.classpath.ClassPathSource;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Defines the classes of a class path source that its parent (the loader of this library) does not
 * have, and remembers the file (class file or jar) each came from. Every load through it adds it to
 * the Vector stored under the thread property "classloaders", when one is set.
 */
public class TrackingClassLoader extends ClassLoader
{
	private ClassPathSource source;
	private Vector files = new Vector();


	/**
	 * @param filters none is defined yet, so they are not consulted
	 */
	public TrackingClassLoader( ClassPathSource source, IClassFilter[] filters )
	{
		super( TrackingClassLoader.class.getClassLoader() );

		this.source = source;
	}


	protected Class loadClass( String name, boolean resolve )
		throws ClassNotFoundException
	{
		Object loaders = Context.thread().getProperty( "classloaders" );

		// The contains check keeps the loader in the Vector only once, however many classes it
		// loads.
		if ( loaders instanceof Vector && !((Vector) loaders).contains( this ) )
		{
			((Vector) loaders).addElement( this );
		}

		return super.loadClass( name, resolve );
	}


	protected Class findClass( String name )
		throws ClassNotFoundException
	{
		String resource = name.replace( '.', '/' ) + ".class";

		try
		{
			File file = source.getSource( resource );

			if ( file != null )
			{
				byte[] bytes = source.getBytes( file, resource );
				Class type = defineClass( name, bytes, 0, bytes.length );

				// The file is recorded only after defineClass returns, so a file whose bytes fail
				// to define is not tracked.
				files.addElement( file );

				return type;
			}
		}
		catch ( IOException exception )
		{
			throw new ClassNotFoundException( name, exception );
		}

		throw new ClassNotFoundException( name );
	}


	/**
	 * @return true if a class of this loader came from one of the entries
	 */
	public boolean usesFiles( File[] entries )
	{
		for ( int i = 0; i < entries.length; i++ )
		{
			if ( files.contains( entries[ i ] ) )
			{
				return true;
			}
		}

		return false;
	}
}
