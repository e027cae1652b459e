/*
 * Derives names used by the SOAP binding of WSDL operations.
 */
package electric.soap.wsdl;

/**
 * The SOAP binding of WSDL operations.
 */
public class SOAPBinding
{
	/**
	 * @return the name of the result element in the document style response of the operation:
	 * the operation name followed by "Result"
	 */
	public static String getSOAPResultName( String operationName )
	{
		// For example "getQuote" becomes "getQuoteResult"; a null name gives "nullResult".
		return operationName + "Result";
	}
}
