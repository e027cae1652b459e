/*
 * A checked exception that carries a SOAP fault code alongside its message.
 */
package electric.soap;

/**
 * SOAPException is a SOAP fault: a message and the local name of its fault code,
 * such as "MustUnderstand".
 */
public class SOAPException extends Exception
{
	/**
	 * The local name only, with no namespace prefix.
	 */
	private String faultCode;


	public SOAPException( String message, String faultCode )
	{
		super( message );
		this.faultCode = faultCode;
	}


	public String getFaultCode()
	{
		return faultCode;
	}
}
