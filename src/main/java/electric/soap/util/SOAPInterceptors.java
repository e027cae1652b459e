/*
 * Runs the interceptors registered for a named phase on a message. getInterceptors gathers the
 * phase's property values from the application context first, then the service context.
 * addInterceptors keeps ISOAPInterceptor instances as they are and instantiates String values as
 * class names, and callInterceptors calls each in that order with the request context.
 */
package electric.soap.util;

import electric.glue.IGLUELoggingConstants;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.classloader.ClassLoaders;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.util.Enumeration;
import java.util.Vector;

public final class SOAPInterceptors implements IGLUELoggingConstants
{

	/**
	 * 
	 * This method iterates through the Interceptors by calling the appropriate key/value 
	 * Interceptor corresponding to the phase passed.
	 * 
	 * @param serviceContext                    this is the service contex 
	 * @param requestContext                    this is the request context
	 * @param property                          the property name (phase) to pass
	 */
	public static void callInterceptors( Context serviceContext, Context requestContext, String property, SOAPMessage message )
	{
		// Null means neither context had a value for the phase, so the message is not deoptimized
		// or touched.
		Vector interceptors = getInterceptors( serviceContext, property );
		
		if ( interceptors == null )
		{
			return;
		}
		
		message.deoptimize();
		
		for ( Enumeration e=interceptors.elements(); e.hasMoreElements(); )
		{
			ISOAPInterceptor interceptor = (ISOAPInterceptor) e.nextElement();
			
			interceptor.intercept( message, requestContext );
		}
	}


	private static Vector getInterceptors( Context serviceContext, String property )
	{
		Vector interceptors = null;
		
		Enumeration applicationProperties = Context.application().getProperties( property );

		// The Vector is created only when a value exists, so null signals no entries; application
		// entries come first and run before service entries.
		if ( applicationProperties.hasMoreElements() )
		{
			interceptors = new Vector();
			addInterceptors( applicationProperties, interceptors );
		}
		
		if ( serviceContext != null )
		{
			Enumeration serviceProperties = serviceContext.getProperties( property );
	
			if ( serviceProperties.hasMoreElements() )
			{
				if ( interceptors == null )
				{
					interceptors = new Vector();
				}
				
				addInterceptors( serviceProperties, interceptors );
			}
		}
		
		return interceptors;
	}


	private static void addInterceptors( Enumeration e, Vector interceptors )
	{
		while ( e.hasMoreElements() )
		{
			// Values of any other type are skipped silently.
			Object value = e.nextElement();
			
			if ( value instanceof ISOAPInterceptor )
			{
				interceptors.addElement( value );
			}
			else if ( value instanceof String )
			{
				interceptors.addElement( newInterceptor( (String) value ) );
			}
		}
	}


	private static ISOAPInterceptor newInterceptor( String className )
	{
		try
		{
			// Named classes are loaded and instantiated anew on every call; a missing class, a
			// wrong type or a failed construction becomes a RuntimeException, and only the last is
			// logged.
			return (ISOAPInterceptor) ClassLoaders.loadClass( className ).newInstance();
		}
		catch ( ClassCastException e )
		{
			throw new RuntimeException( className + " did not implement ISOAPInterceptor" );
		}
		catch ( ClassNotFoundException e )
		{
			throw new RuntimeException( "unable to find interceptor class " + className );
		}
		catch ( Exception e )
		{
			String message = "unable to create interceptor object " + className;
			
			if ( Log.isLogging( ILoggingConstants.ERROR_EVENT ) )
			{
				Log.log( ILoggingConstants.ERROR_EVENT, message, e );
			}
			
			throw new RuntimeException( message );
		}
	}	
}
