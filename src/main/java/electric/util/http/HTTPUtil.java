package electric.util.http;

import electric.util.XURL;

/**
 * HTTP helpers.
 */
public class HTTPUtil
{
	/**
	 * @param endpoint an http or https URL
	 * @return the connection to open for it, without path and with an explicit port:
	 * tcp://host:port for http (port 80 by default), ssl://host:port for https (443)
	 */
	public static XURL getTCPXURL( XURL endpoint )
	{
		boolean secure = "https".equalsIgnoreCase( endpoint.getProtocol() );
		int port = endpoint.getPort();

		if ( port == -1 )
		{
			port = (secure ? 443 : 80);
		}

		return new XURL( (secure ? "ssl" : "tcp"), endpoint.getHost(), port, null, null );
	}
}
