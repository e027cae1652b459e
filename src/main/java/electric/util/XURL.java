/*
 * Parses and builds URLs of any scheme into protocol, host, port and file. Equality and hashing
 * use the text rebuilt by toString, so two XURLs are equal exactly when that text matches. This
 * lets them key the Hashtables of endpoints. A missing port is -1 and a missing file is "".
 */
package electric.util;

import java.net.MalformedURLException;

/**
 * A URL of any scheme, such as http://host:8004/path or tcp://host:port. XURLs compare by value,
 * so they can serve as Hashtable keys.
 */
public class XURL
{
	private String protocol;
	private String host;
	private int    port = -1;
	private String file = "";


	/**
	 * @param url text of the form protocol://host[:port][file]
	 * @throws MalformedURLException when url has no protocol, no host or a bad port
	 */
	public XURL( String url )
		throws MalformedURLException
	{
		// hasProtocol ensures "://" exists after a non-empty scheme, so the indexOf below is
		// positive.
		if ( !hasProtocol( url ) )
		{
			throw new MalformedURLException( "no protocol: " + url );
		}

		int start = url.indexOf( "://" );
		protocol = url.substring( 0, start );
		start += 3;
		int end = start;

		while ( end < url.length() && "/?#".indexOf( url.charAt( end ) ) == -1 )
		{
			end++;
		}

		String authority = url.substring( start, end );
		file = url.substring( end );
		int colon = authority.lastIndexOf( ':' );

		if ( colon > authority.lastIndexOf( ']' ) )
		{
			try
			{
				// An empty or non-numeric port, as in "host:", becomes MalformedURLException; the
				// number's range is not checked.
				port = Integer.parseInt( authority.substring( colon + 1 ) );
			}
			catch ( NumberFormatException exception )
			{
				throw new MalformedURLException( "bad port: " + url );
			}

			authority = authority.substring( 0, colon );
		}

		if ( authority.length() == 0 )
		{
			throw new MalformedURLException( "no host: " + url );
		}

		// IPv6 hosts keep their brackets.
		host = authority;
	}


	/**
	 * @param file the path, with any query, or null
	 * @param reference the fragment after '#', or null
	 */
	public XURL( String protocol, String host, int port, String file, String reference )
	{
		this.protocol = protocol;
		this.host     = host;
		this.port     = port;
		// The file and fragment are joined, so a reference "top" adds "#top".
		this.file     = (file == null ? "" : file) + (reference == null ? "" : "#" + reference);
	}


	/**
	 * @return true if url starts with a scheme followed by "://"
	 */
	public static boolean hasProtocol( String url )
	{
		int index = (url == null ? -1 : url.indexOf( "://" ));

		// index 0 means an empty scheme, as in "://host", which is rejected.
		if ( index <= 0 )
		{
			return false;
		}

		for ( int i = 0; i < index; i++ )
		{
			char c = url.charAt( i );

			// Scheme characters are limited to letters, digits, '+', '-' and '.'.
			if ( !Character.isLetterOrDigit( c ) && "+-.".indexOf( c ) == -1 )
			{
				return false;
			}
		}

		return true;
	}


	public String getProtocol()
	{
		return protocol;
	}


	public String getHost()
	{
		return host;
	}


	/**
	 * @return the port, or -1 when the URL names none
	 */
	public int getPort()
	{
		return port;
	}


	/**
	 * @return the path with query and fragment, "" when none
	 */
	public String getFile()
	{
		return file;
	}


	public boolean equals( Object object )
	{
		return (object instanceof XURL) && toString().equals( object.toString() );
	}


	public int hashCode()
	{
		return toString().hashCode();
	}


	public String toString()
	{
		return protocol + "://" + host + (port == -1 ? "" : ":" + port) + file;
	}
}
