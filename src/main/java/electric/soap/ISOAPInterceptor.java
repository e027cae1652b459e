/*
 * Defines a callback that sees a SOAP message during one processing phase.
 */
package electric.soap;

import electric.util.Context;

/**
 * An ISOAPInterceptor sees a SOAP message in a processing phase. Implementations
 * named by class in a context need a public no-argument constructor.
 */
public interface ISOAPInterceptor
{
	/**
	 * Gets the message and the context of the request being processed.
	 */
	void intercept( SOAPMessage message, Context requestContext );
}
