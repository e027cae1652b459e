/*
 * A checked exception for a failed security specification or operation.
 */
package electric.soap.security;

/**
 * A security specification or operation failed, for example an unknown encryption spec id.
 */
public class SOAPSecurityException extends Exception
{
	public SOAPSecurityException( String message )
	{
		super( message );
	}
}
