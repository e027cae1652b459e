/*
 * Tests how SOAPAttachments moves MIMEData between SOAP messages and readers or RPC arguments.
 * registerAttachments makes a message's attachments reachable on a LiteralReader by id, by "cid:"
 * id and by label. addRequestAttachments and addResponseAttachments choose arguments by the
 * parameter's type and holder class. The expectations show that a MIMEDataOut holder goes only
 * into responses and a MIMEDataInOut holder goes into both. An argument that is not a holder where
 * one is expected surfaces as a MarshalException.
 */
package electric.soap.util;

import static org.junit.Assert.*;

import electric.soap.SOAPMessage;
import electric.soap.rpc.Parameter;
import electric.util.Value;
import electric.util.mime.MIMEData;
import electric.xml.Element;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.mime.MIMEType;
import java.rmi.MarshalException;
import java.util.Arrays;
import org.junit.Test;

public class SOAPAttachmentsTest
{
	public static class MIMEDataOut
	{
		public MIMEData value;
	}

	public static class MIMEDataInOut
	{
		public MIMEData value;
	}

	/**
	 * Only the id and the label matter in these tests, so the body is left empty.
	 */
	static MIMEData data( String id, String label )
	{
		return new MIMEData( id, label, new byte[ 0 ] );
	}

	/**
	 * Sets the public value field by reflection, so one helper fills either holder class; it
	 * returns the holder so it can be used inline in an array.
	 */
	static Object holder( Object holder, MIMEData data ) throws Exception
	{
		holder.getClass().getField( "value" ).set( holder, data );
		return holder;
	}

	static final Parameter IN = new Parameter( new MIMEType(), MIMEData.class );
	static final Parameter OUT = new Parameter( new MIMEType(), MIMEDataOut.class );
	static final Parameter IN_OUT = new Parameter( new MIMEType(), MIMEDataInOut.class );
	/**
	 * PLAIN has no MIME type, so although its class is MIMEData it is skipped in both the request
	 * and the response.
	 */
	static final Parameter PLAIN = new Parameter( null, MIMEData.class );

	@Test
	public void attachmentsAreFoundByIdCidAndLabel() throws Exception
	{
		MIMEData first = data( "part1", "photo" ), unnamed = data( null, null );
		SOAPMessage message = new SOAPMessage( null );
		message.addAttachment( first );
		// The attachment with a null id and null label checks that nothing findable is registered
		// for it: the "cid:null" lookup below returns null.
		message.addAttachment( unnamed );
		Element element = new Element();
		// MIMEType.readObject resolves this href to the attachment registered under its cid form.
		element.setAttribute( "href", "cid:part1" );
		LiteralReader reader = new LiteralReader( element, null );
		SOAPAttachments.registerAttachments( message, reader );

		Value value = new Value();
		new MIMEType().readObject( reader, value );
		assertSame( first, value.getObject() );
		assertSame( first, reader.getObject( "part1" ) );
		assertSame( first, reader.getObject( "photo" ) );
		assertNull( reader.getObject( "cid:null" ) );
	}

	@Test
	public void requestGetsMIMEInputsResponseGetsMIMEOutputsAndReturn() throws Exception
	{
		MIMEData in = data( "in", null ), out = data( "out", null ), both = data( "both", null ), plain = data( "plain", null );
		Parameter[] parameters = { IN, OUT, IN_OUT, PLAIN };
		Object[] args = { in, holder( new MIMEDataOut(), out ), holder( new MIMEDataInOut(), both ), plain };

		SOAPMessage request = new SOAPMessage( null );
		SOAPAttachments.addRequestAttachments( request, parameters, args );
		// The request holds IN's data and the value inside the in-out holder, in parameter order.
		// The out-only holder and PLAIN are left out.
		assertEquals( Arrays.asList( new Object[] { in, both } ), Arrays.asList( request.getAttachments() ) );

		MIMEData result = data( "result", null );
		Value value = new Value();
		value.setObject( result );
		SOAPMessage response = new SOAPMessage( null );
		// IN is passed as the return parameter, so the result value is added after the out and
		// in-out values, giving out, both, result.
		SOAPAttachments.addResponseAttachments( response, parameters, IN, args, value );
		assertEquals( Arrays.asList( new Object[] { out, both, result } ), Arrays.asList( response.getAttachments() ) );
	}

	@Test
	public void schemaErrorBecomesMarshalException() throws Exception
	{
		try
		{
			// A String stands where OUT expects a MIMEDataOut holder. The MarshalException message
			// begins with the SchemaException class name, the way a Throwable's toString does.
			SOAPAttachments.addResponseAttachments( new SOAPMessage( null ), new Parameter[] { OUT }, null, new Object[] { "not a holder" }, null );
			fail();
		}
		catch ( MarshalException e )
		{
			assertTrue( e.getMessage().startsWith( "electric.xml.io.schema.SchemaException" ) );
		}
	}
}
