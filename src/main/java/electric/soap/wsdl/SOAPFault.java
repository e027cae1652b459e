/*
 * Holds two process-wide static flags that decide how WSDL handles faults. Both start true, and a
 * setter changes the flag for every operation at once.
 */
package electric.soap.wsdl;

/**
 * How WSDL describes SOAP faults: the settings, shared by all operations, that decide which
 * exceptions get fault messages.
 */
public class SOAPFault
{
	/**
	 * Read through processFaults(); turning it off skips fault messages everywhere.
	 */
	private static boolean processFaults = true;
	/**
	 * Read through useOldStyleFaults().
	 */
	private static boolean useOldStyleFaults = true;


	/**
	 * @return true if operations read &lt;fault&gt; children and get fault messages for the
	 * exceptions their methods declare; true unless set otherwise
	 */
	public static boolean processFaults()
	{
		return processFaults;
	}


	public static void setProcessFaults( boolean flag )
	{
		processFaults = flag;
	}


	/**
	 * @return true if a declared SOAPException (or subclass) gets no fault message, since it is
	 * sent as a plain SOAP fault; true unless set otherwise
	 */
	public static boolean useOldStyleFaults()
	{
		return useOldStyleFaults;
	}


	public static void setUseOldStyleFaults( boolean flag )
	{
		useOldStyleFaults = flag;
	}
}
