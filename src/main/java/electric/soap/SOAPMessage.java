/*
 * Holds a SOAP document, its attachments and a record of how the message is optimized.
 * getHeaderElements assumes the root is the envelope. deoptimize rebuilds the envelope when it was
 * omitted, and must run before header access on such a message. Attachments grow one at a time.
 */
package electric.soap;

import electric.util.array.ArrayUtil;
import electric.util.mime.MIMEData;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * SOAPMessage holds a SOAP envelope document, its attachments and its optimizations.
 * When the envelope is omitted, the root of the document is the content of the Body.
 */
public class SOAPMessage
{
	private Document document;
	/**
	 * Starts as an empty array, never null, so callers can loop without a null check.
	 */
	private MIMEData[] attachments = new MIMEData[ 0 ];
	private SOAPOptimizations optimizations = new SOAPOptimizations();


	public SOAPMessage( Document document )
	{
		this.document = document;
	}


	public Document getDocument()
	{
		return document;
	}


	/**
	 * @return the children of the envelope's Header, none when it has no Header
	 */
	public Elements getHeaderElements()
	{
		Element envelope = document.getRoot();
		// Only a direct child named "Header" is found.
		Element header = envelope.getElement( "Header" );

		// without a Header, the (empty) list of Header children of the envelope serves
		return (header == null ? envelope.getElements( "Header" ) : header.getElements());
	}


	public MIMEData[] getAttachments()
	{
		return attachments;
	}


	public void addAttachment( MIMEData data )
	{
		// The field is reassigned to the array ArrayUtil returns.
		attachments = (MIMEData[]) ArrayUtil.addElement( attachments, data );
	}


	public SOAPOptimizations getOptimizations()
	{
		return optimizations;
	}


	/**
	 * Restores an omitted envelope around the Body content and clears the optimizations.
	 */
	public void deoptimize()
	{
		// Only a message recorded as envelope-less is rebuilt; any other document is left as it
		// is.
		if ( optimizations.getEnvelopeOmission() )
		{
			// Without an envelope the root is the Body content, so it is captured before the new
			// root replaces it.
			Element content = document.getRoot();

			// The prefix is registered before the envelope elements are named with it.
			document.addPotentialNamespacePrefix( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
			Element envelope = document.newRoot();
			envelope.setName( "soap", "Envelope" );
			// The former root becomes the only child of soap:Body under the new soap:Envelope.
			envelope.addElement( "soap", "Body" ).addElement( content );
		}

		// Resetting happens in every case, so a second call finds no omission and does not wrap
		// the message twice.
		optimizations = new SOAPOptimizations();
	}
}
