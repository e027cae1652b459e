/*
 * Parses a challenge in one pass: the first run of non-space characters is the scheme, and the
 * rest is read as comma-separated name=value parameters, each handed lower-cased to setParameter.
 */
package electric.util.http;

/**
 * The parts of a WWW-Authenticate challenge: its scheme and the parameters that Basic and
 * Digest (RFC 2617) use. Other parameters are skipped.
 */
public class AuthHeaderData
{
	public String scheme;
	/**
	 * realmName starts empty, so a challenge without a realm still gives a string rather than
	 * null.
	 */
	public String realmName = "";
	public String nonce;
	public String opaque;
	public String qop;
	public String algorithm;


	/**
	 * @param header a challenge such as: Digest realm="r", nonce="n", qop="auth"
	 */
	public AuthHeaderData( String header )
	{
		header = header.trim();
		int i = 0;

		// Any character at or below a space ends the scheme, so "Basic realm=x" gives Basic.
		while ( i < header.length() && header.charAt( i ) > ' ' )
		{
			i++;
		}

		scheme = header.substring( 0, i );

		while ( i < header.length() )
		{
			// name, then '=' and a token or quoted string; a name without '=' is a token68
			int start = i;

			while ( i < header.length() && "=,".indexOf( header.charAt( i ) ) == -1 )
			{
				i++;
			}

			String name = header.substring( start, i ).trim();
			StringBuffer value = new StringBuffer();

			if ( i < header.length() && header.charAt( i ) == '=' )
			{
				i++;

				while ( i < header.length() && header.charAt( i ) == ' ' )
				{
					i++;
				}

				if ( i < header.length() && header.charAt( i ) == '"' )
				{
					// Inside quotes, a backslash makes the next character literal, so "a\"b" gives
					// a"b.
					for ( i++; i < header.length() && header.charAt( i ) != '"'; i++ )
					{
						if ( header.charAt( i ) == '\\' && i + 1 < header.length() )
						{
							i++;
						}

						value.append( header.charAt( i ) );
					}
				}

				// Text after a closing quote, up to the comma, is kept without quote marks; an
				// unquoted value is read here in full.
				while ( i < header.length() && header.charAt( i ) != ',' )
				{
					if ( header.charAt( i ) != '"' )
					{
						value.append( header.charAt( i ) );
					}

					i++;
				}
			}

			// Steps past the comma, or past the end of the header, which ends the loop.
			i++;
			setParameter( name.toLowerCase(), value.toString().trim() );
		}
	}


	private void setParameter( String name, String value )
	{
		if ( name.equals( "realm" ) )
		{
			realmName = value;
		}
		else if ( name.equals( "nonce" ) )
		{
			nonce = value;
		}
		else if ( name.equals( "opaque" ) )
		{
			opaque = value;
		}
		else if ( name.equals( "qop" ) )
		{
			qop = value;
		}
		else if ( name.equals( "algorithm" ) )
		{
			algorithm = value;
		}
	}
}
