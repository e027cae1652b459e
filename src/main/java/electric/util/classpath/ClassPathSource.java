/*
 * Locates class resources on a two-folder class path, searching the classes folder first and then
 * the jars of the lib folder in listing order. getSource names the file that holds a resource, and
 * getBytes then reads the resource from that file, so the two are called in that order. The jar
 * list is cached, and every listener callback rebuilds it, whatever entries are passed.
 */
package electric.util.classpath;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A class path of one folder of class files and the jars of a second folder. As a listener it
 * lists the jars again on every change.
 */
public class ClassPathSource implements IClassPathEventListener
{
	private File classes;
	private File lib;
	private File[] jars;


	public ClassPathSource( File classes, File lib )
	{
		this.classes = classes;
		this.lib = lib;

		listJars();
	}


	private synchronized void listJars()
	{
		File[] files = lib.listFiles();

		// listFiles gives null when lib is missing or is not a folder; the empty array keeps the
		// loop in getSource working.
		jars = (files == null ? new File[ 0 ] : files);
	}


	/**
	 * @param name a resource name such as "a/b/C.class"
	 * @return the class file, else the first jar, that holds the resource, or null
	 */
	public synchronized File getSource( String name )
		throws IOException
	{
		File file = new File( classes, name );

		if ( file.isFile() )
		{
			return file;
		}

		for ( int i = 0; i < jars.length; i++ )
		{
			// Only names ending in ".jar" are searched, and each jar is opened and closed again on
			// every lookup.
			if ( jars[ i ].getName().endsWith( ".jar" ) )
			{
				ZipFile zip = new ZipFile( jars[ i ] );

				try
				{
					if ( zip.getEntry( name ) != null )
					{
						return jars[ i ];
					}
				}
				finally
				{
					zip.close();
				}
			}
		}

		return null;
	}


	/**
	 * @return the bytes of the resource in source, a file that getSource returned for it
	 */
	public byte[] getBytes( File source, String name )
		throws IOException
	{
		// A source equal to the path under classes is read as a plain file; any other source is
		// opened as a jar.
		if ( source.equals( new File( classes, name ) ) )
		{
			return Files.readAllBytes( source.toPath() );
		}

		ZipFile zip = new ZipFile( source );

		try
		{
			ZipEntry entry = zip.getEntry( name );

			if ( entry == null )
			{
				// The jar may have changed since getSource found the entry, so a missing entry is
				// reported as an IOException.
				throw new IOException( name + " is no longer in " + source );
			}

			InputStream input = zip.getInputStream( entry );

			try
			{
				return input.readAllBytes();
			}
			finally
			{
				input.close();
			}
		}
		finally
		{
			zip.close();
		}
	}


	public void classesAdded( File[] entries )
	{
		listJars();
	}


	public void classesRemoved( File[] entries )
	{
		listJars();
	}


	public void classesModified( File[] entries )
	{
		listJars();
	}
}
