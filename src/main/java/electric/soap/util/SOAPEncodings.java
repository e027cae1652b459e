/*
 * Keeps one process-wide XML encoding that setEncoding writes onto a message's document; nothing
 * is written unless an encoding was set or the system-default flag is on.
 */
package electric.soap.util;

import electric.soap.SOAPMessage;
import electric.util.encoding.XMLEncodings;

public class SOAPEncodings
{
	private static String xmlEncoding = null;
	private static boolean useSystemDefaultEncoding = false;
	
	
	public static void setDefaultEncoding( String encoding )
	{
		xmlEncoding = encoding;
	}
	

	public static String getDefaultEncoding()
	{
		return xmlEncoding;
	}
	
	
	public static void setUseSystemDefaultEncoding( boolean flag )
	{
		useSystemDefaultEncoding = flag;
	}
	
	
	public static boolean getUseSystemDefaultEncoding()
	{
		return useSystemDefaultEncoding;
	}
	
	
	public static void setEncoding( SOAPMessage message )
	{
		// The system encoding is cached into xmlEncoding on first use, so clearing the flag
		// afterwards has no effect.
		if ( xmlEncoding == null && useSystemDefaultEncoding )
		{
			xmlEncoding = XMLEncodings.getXMLSystemEncoding();
		}
		
		if ( xmlEncoding == null )
		{
			return;
		}
		
		message.getDocument().setEncoding( xmlEncoding );
	}
}
