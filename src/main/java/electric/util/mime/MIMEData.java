/*
 * Holds one part exactly as given, with no parsing or checking; getBytes returns the same array
 * the constructor received, so changes to it show through.
 */
package electric.util.mime;

/**
 * One MIME part, such as a SOAP attachment: its content id, its content label and its bytes.
 */
public class MIMEData
{
	private String contentId;
	private String contentLabel;
	private byte[] bytes;


	public MIMEData( String contentId, String contentLabel, byte[] bytes )
	{
		this.contentId = contentId;
		this.contentLabel = contentLabel;
		this.bytes = bytes;
	}


	public String getContentId()
	{
		return contentId;
	}


	public String getContentLabel()
	{
		return contentLabel;
	}


	public byte[] getBytes()
	{
		return bytes;
	}
}
