package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.Element;
import electric.xml.Elements;

import java.util.Enumeration;

/**
 * SOAPHeaders provides common routines for performing validation of incoming headers
 * in SOAP messages.
 */
public final class SOAPHeaders implements ISOAPConstants
{
	/**
	 * This static method checks every element of the <SOAP Header> for mustUnderstand
	 * compliance, unless the envelope is omitted.
	 * 
	 * @param message SOAPMessage
	 * @param context Context
	 * @throws SOAPException 
	 */
	public static void checkHeaders( SOAPMessage message, Context context )
		throws SOAPException
	{
		// An omitted envelope carries no headers, so no mustUnderstand checks are made.
		if ( message.getOptimizations().getEnvelopeOmission() )
		{
			return;
		}
		
		for ( Elements e=message.getHeaderElements(); e.hasMoreElements(); )
		{
			checkMustUnderstand( e.next(), context );
		}
	}

	
	/**
	 * This static method checks the mustUnderstand attribute of a <SOAP-ENV:Header element> 
	 * and fails if the element must be understood but is not among the context's
	 * "understood" properties.
	 * 
	 * @param element Element
	 * @param context Context
	 * @throws SOAPException 
	 */
	public static void checkMustUnderstand( Element element, Context context )
		throws SOAPException
	{
		// A namespace-qualified mustUnderstand is not seen by this lookup, so such a header passes
		// unchecked.
		String mustUnderstand = element.getAttributeValue( "mustUnderstand" );  // checks for the unqualified version

		if ( mustUnderstand == null )
		{
			return;
		}

		// Only "0" and "false", in any case, mark a header optional. Any other value, for example
		// "1" or "true", requires it to be understood.
		if ( "0".equalsIgnoreCase( mustUnderstand ) || "false".equalsIgnoreCase( mustUnderstand ) )
		{
			return;
		}

		for ( Enumeration e=context.getProperties( "understood" ); e.hasMoreElements(); )
		{
			// Compares by identity. The same Element instance must have been added under
			// "understood"; an equal copy does not count.
			if ( e.nextElement() == element )
			{
				return;
			}
		}

		//
		// we did not understand the header, asked to understand
		//

		throw new SOAPException( "SOAP Must Understand Error", "MustUnderstand" );
	}
}
