/*
 * Records the optimizations applied to a SOAP message; at present only whether the envelope is
 * omitted.
 */
package electric.soap;

/**
 * SOAPOptimizations records how a SOAP message departs from its plain form.
 */
public class SOAPOptimizations
{
	/**
	 * False by default, so a new message is in plain form.
	 */
	private boolean envelopeOmission;


	/**
	 * @return true when the message travels without its SOAP envelope
	 */
	public boolean getEnvelopeOmission()
	{
		return envelopeOmission;
	}


	public void setEnvelopeOmission( boolean flag )
	{
		envelopeOmission = flag;
	}
}
