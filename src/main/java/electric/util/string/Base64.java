/*
 * Encodes bytes with the JDK's basic encoder, and an empty array gives an empty string.
 */
package electric.util.string;

/**
 * Base64 with the standard alphabet, padded, without line breaks.
 */
public class Base64
{
	public static String toBase64( byte[] bytes )
	{
		return java.util.Base64.getEncoder().encodeToString( bytes );
	}
}
