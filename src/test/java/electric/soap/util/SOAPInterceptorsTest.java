/*
 * Tests SOAPInterceptors.callInterceptors. It takes the interceptor registered under a phase name
 * from the application context and then from the service context; a property may be an instance or
 * a class name to instantiate. Recorder subclasses log their class name and root element name to
 * the static calls vector, and clear resets that vector and the application property after each
 * test. Running any interceptor first expands an envelope-omitted message into a full envelope. An
 * exception stops the remaining interceptors, and unusable class names fail with specific
 * messages.
 */
package electric.soap.util;

import static org.junit.Assert.*;

import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.Document;
import java.util.Vector;
import org.junit.After;
import org.junit.Test;

public class SOAPInterceptorsTest
{
	/**
	 * The log is static so that instances created from a class name write to the same list the
	 * test reads.
	 */
	static Vector calls = new Vector();

	public static class Recorder implements ISOAPInterceptor
	{
		public void intercept( SOAPMessage message, Context requestContext )
		{
			// Logging the root name shows what each interceptor saw: "Envelope" means the message
			// was expanded, not the bare "echo".
			calls.addElement( getClass().getSimpleName() + ":" + message.getDocument().getRoot().getName() );
		}
	}

	public static class Second extends Recorder
	{
	}

	public static class Thrower extends Recorder
	{
		public void intercept( SOAPMessage message, Context requestContext )
		{
			throw new IllegalStateException( "stop" );
		}
	}

	/**
	 * Builds a message whose document is only an echo element, with envelope omission set.
	 */
	private static SOAPMessage optimized()
	{
		Document document = SOAPEnvelopes.newOptimizedEnvelope();
		document.newRoot().setName( null, "echo" );
		SOAPMessage message = new SOAPMessage( document );
		message.getOptimizations().setEnvelopeOmission( true );
		return message;
	}

	@After
	public void clear()
	{
		// The application context is process-wide, so the phase property is removed to keep the
		// next test from inheriting it.
		Context.application().removeProperty( "phase" );
		calls.clear();
	}

	@Test
	public void applicationThenServiceInterceptorsSeeTheFullEnvelope()
	{
		Context.application().setProperty( "phase", new Recorder() );
		Context service = new Context();
		service.setProperty( "phase", Second.class.getName() );
		SOAPMessage message = optimized();
		SOAPInterceptors.callInterceptors( service, new Context(), "phase", message );
		assertEquals( "[Recorder:Envelope, Second:Envelope]", calls.toString() );
		assertFalse( message.getOptimizations().getEnvelopeOmission() );
		// After expansion the echo element sits as the first child of Body.
		assertEquals( "echo", message.getDocument().getRoot().getElement( "Body" ).getElements().next().getName() );
	}

	@Test
	public void aThrowingInterceptorStopsTheRest()
	{
		Context.application().setProperty( "phase", new Thrower() );
		Context service = new Context();
		service.setProperty( "phase", Second.class.getName() );
		try
		{
			SOAPInterceptors.callInterceptors( service, null, "phase", optimized() );
			fail();
		}
		catch ( IllegalStateException e )
		{
			// The log is empty because Thrower records nothing and Second never ran, which shows
			// the application interceptor runs first and its exception aborts the rest.
			assertEquals( 0, calls.size() );
		}
	}

	@Test
	public void noInterceptorLeavesTheMessageOptimized()
	{
		SOAPMessage message = optimized();
		// No interceptor is registered under "phase", so the message is not expanded.
		SOAPInterceptors.callInterceptors( new Context(), new Context(), "phase", message );
		assertTrue( message.getOptimizations().getEnvelopeOmission() );
	}

	@Test
	public void unusableClassNamesFailWithTheirMessage()
	{
		// Each pair gives a class name and the expected message: a class that does not exist, a
		// class that does not implement ISOAPInterceptor, and Integer, which cannot be created
		// because it has no no-argument constructor.
		String[][] cases = {
			{ "no.such.Interceptor", "unable to find interceptor class no.such.Interceptor" },
			{ "java.lang.Object", "java.lang.Object did not implement ISOAPInterceptor" },
			{ "java.lang.Integer", "unable to create interceptor object java.lang.Integer" } };
		for ( int i=0; i<cases.length; i++ )
		{
			Context service = new Context();
			service.setProperty( "phase", cases[ i ][ 0 ] );
			try
			{
				SOAPInterceptors.callInterceptors( service, null, "phase", optimized() );
				fail( cases[ i ][ 0 ] );
			}
			catch ( RuntimeException e )
			{
				assertEquals( cases[ i ][ 1 ], e.getMessage() );
			}
		}
	}
}
