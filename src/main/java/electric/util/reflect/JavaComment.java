/*
 * The constructor splits the comment into lines, strips leading stars, and gathers the lines into
 * the section opened by the latest tag; put stores each finished section. Lines before the first
 * tag form the main text.
 */
package electric.util.reflect;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * A parsed doc comment: its main text and its tags. A tag is known by its name ("return"), or
 * by its name and first word for @param ("param count").
 */
public class JavaComment
{
	private String text;
	private Hashtable tags = new Hashtable();


	/**
	 * @param comment the text between "/**" and its end, or null for no comment
	 */
	public JavaComment( String comment )
	{
		if ( comment == null )
		{
			return;
		}

		String key = null;
		StringBuffer buffer = new StringBuffer();
		StringTokenizer lines = new StringTokenizer( comment, "\n" );

		while ( lines.hasMoreTokens() )
		{
			String line = lines.nextToken().trim();
			// Removes every leading star, so "** x" becomes "x" after the trim.
			while ( line.startsWith( "*" ) )
			{
				line = line.substring( 1 );
			}
			line = line.trim();

			if ( line.startsWith( "@" ) )
			{
				put( key, buffer );
				int space = line.indexOf( ' ' );
				if ( space < 0 )
				{
					space = line.length();
				}
				key = line.substring( 1, space );
				line = line.substring( space ).trim();
				// For "@param count the number", the key becomes "param count" and the line
				// becomes "the number".
				if ( key.equals( "param" ) )
				{
					space = line.indexOf( ' ' ) < 0 ? line.length() : line.indexOf( ' ' );
					key += " " + line.substring( 0, space );
					line = line.substring( space ).trim();
				}
			}

			// Lines join with newlines; an empty line adds nothing, and a newline goes in only
			// when the section already has text.
			buffer.append( buffer.length() > 0 && line.length() > 0 ? "\n" : "" ).append( line );
		}

		put( key, buffer );
	}


	private void put( String key, StringBuffer buffer )
	{
		String value = buffer.toString().trim();
		buffer.setLength( 0 );

		if ( key != null )
		{
			// A repeated tag replaces the earlier one, because tags are keyed by name.
			tags.put( key, value );
		}
		else if ( value.length() > 0 )
		{
			text = value;
		}
	}


	/**
	 * @return the main text, or null if there is none
	 */
	public String getText()
	{
		return text;
	}


	/**
	 * @return the text of the tag, or null if the comment has no such tag
	 */
	public String get( String key )
	{
		return (String)tags.get( key );
	}
}
