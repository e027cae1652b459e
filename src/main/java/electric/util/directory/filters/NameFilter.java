/*
 * Matches the whole file name exactly and case-sensitively, whatever folder the file is in.
 */
package electric.util.directory.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files of one name.
 */
public class NameFilter implements FileFilter
{
	private String name;


	public NameFilter( String name )
	{
		this.name = name;
	}


	public boolean accept( File file )
	{
		return file.getName().equals( name );
	}
}
