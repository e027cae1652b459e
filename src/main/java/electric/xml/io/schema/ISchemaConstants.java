/*
 * Namespace URIs of the SOAP 1.1 and SOAP 1.2 encodings, shared as constants.
 */
package electric.xml.io.schema;

/**
 * Namespaces of the SOAP encodings.
 */
public interface ISchemaConstants
{
	String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
	String SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";
}
