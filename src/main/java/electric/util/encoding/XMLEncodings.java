/*
 * Reports the canonical name of the JVM's default charset, which varies with the platform and
 * startup settings.
 */
package electric.util.encoding;

import java.nio.charset.Charset;

/**
 * XML names of character encodings.
 */
public class XMLEncodings
{
	/**
	 * @return the JVM's default charset under its IANA name, for an XML declaration
	 */
	public static String getXMLSystemEncoding()
	{
		return Charset.defaultCharset().name();
	}
}
