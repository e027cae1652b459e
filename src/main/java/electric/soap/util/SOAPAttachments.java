package electric.soap.util;

import electric.soap.SOAPMessage;
import electric.soap.rpc.Parameter;
import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.io.IReader;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.SchemaException;

import java.rmi.MarshalException;

/**
 * SOAPAttachments provides methods for registering and adding SOAP attachments.
 */
public final class SOAPAttachments
{
	/**
	 * This method registers all the attachments in a SOAP message in a provided IReader,
	 * keyed by content id, "cid:" plus content id, and content label.
	 */
	public static void registerAttachments( SOAPMessage message, IReader reader )
	{
		MIMEData[] attachments = message.getAttachments();
		
		for ( int i=0; i<attachments.length; i++ )
		{
			MIMEData data = attachments[ i ];
			
			// An attachment with content id "part1" is registered as both "part1" and "cid:part1",
			// so either form resolves to it.
			if ( data.getContentId() != null )
			{
				reader.addObject( data.getContentId(), data );
			}
			if ( data.getContentId() != null )
			{
				reader.addObject( "cid:" + data.getContentId(), data );
			}
			if ( data.getContentLabel() != null )
			{
				reader.addObject( data.getContentLabel(), data );
			}
		}
	}

	
	/**
	 * This method adds to the supplied message the MIME attachments of all
	 * input parameters of MIME type.
	 * 
	 * @throws MarshalException 
	 */
	public static void addRequestAttachments( SOAPMessage message, Parameter[] parameters, Object[] args )
		throws MarshalException
	{
		// Parameters and args are matched by index, so args must be at least as long as
		// parameters. Only input parameters of MIME type contribute; output ones are added by
		// addResponseAttachments.
		for ( int i=0; i<parameters.length; i++ )
		{
			try
			{
				if ( parameters[ i ].getType() instanceof MIMEType && parameters[ i ].isInput() )
				{
					message.addAttachment( (MIMEData) parameters[ i ].getRawObject( args[ i ] ) );
				}
			}
			catch ( SchemaException e )
			{
				// Only the text of the schema error is carried into the MarshalException.
				throw new MarshalException( e.toString() );
			}
		}
	}

	
	/**
	 * Add attachments from output parameters and from a MIME return value.
	 * 
	 * @throws MarshalException 
	 */
	public static void addResponseAttachments( SOAPMessage message, Parameter[] parameters, Parameter returnParameter, Object[] args, Value value )
		throws MarshalException
	{
		try
		{
			// Only parameters flagged as output are attached here.
			for ( int i=0; i<parameters.length; i++ )
			{
				if ( parameters[ i ].getType() instanceof MIMEType && parameters[ i ].isOutput() )
				{
					message.addAttachment( (MIMEData) parameters[ i ].getRawObject( args[ i ] ) );
				}
			}
			
			// A MIME return type means value must hold a MIMEData, and it is attached after the
			// output parameters.
			if ( returnParameter != null && returnParameter.getType() instanceof MIMEType )
			{
				message.addAttachment( (MIMEData) value.getObject() );
			}
		}
		catch ( SchemaException e )
		{
			throw new MarshalException( e.toString() );
		}
	}
}
