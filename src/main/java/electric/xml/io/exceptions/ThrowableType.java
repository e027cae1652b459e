/*
 * Serializes any Throwable as a detail message, an optional cause and an optional stack-trace
 * string, and rebuilds one by setting private Throwable fields through reflection. The Field and
 * Method handles are static and are filled by the constructor, so the first successful instance
 * sets them up for all instances. If reflection access is not allowed, the constructor logs a
 * warning and leaves them unset. The schema and the writer use the same three child names, and
 * stackTrace is emitted only when the static printStackTraces switch is on.
 */
package electric.xml.io.exceptions;

import electric.util.Value;
import electric.util.java.VMOptions;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.reflect.Accessibility;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ThrowableType extends Type
{    
	/**
	 * This global switch is read on every write. It is off by default, so stack traces stay out of
	 * the output.
	 */
	private static boolean printStackTraces = false;
	private static Method getCause = null;
	private static Field detailMessage = null;
	private static Field cause = null;
	
	public ThrowableType()
	{
		if ( !Accessibility.canSetAccessible() )
		{
			Log.log( ILoggingConstants.WARNING_EVENT, "Cannot reflect into Throwable.  Cause and detail message will not be set." );
			return;
		}

		// The message handle is set up first, then the cause; setCause also loads the getCause
		// method that writeObject uses.
		setDetailMessage();
		setCause();
	}
	
	public void writeSchema( Element types, boolean nillable ) throws SchemaException
	{
		if ( nillable )
		{
			return;
		}
		String prefix = types.getPrefix( SchemaProperties.getDefaultSchema(), "xsd" );
		Element element = types.addElement( prefix, "complexType" );
		element.setAttribute( "name", getName() );
		Element all = element.addElement( prefix, "all" );
		Element detailMessageElement = all.addElement( prefix, "element" );
		detailMessageElement.setAttribute( "name", "detailMessage" );
		detailMessageElement.setAttribute( "type", all.getPrefixedQName( SchemaProperties.getDefaultSchema(), "string" ) );
		detailMessageElement.setAttribute( "nillable", "true" );
		Element stackTraceElement = all.addElement( prefix, "element" );
		stackTraceElement.setAttribute( "name", "stackTrace" );
		stackTraceElement.setAttribute( "type", all.getPrefixedQName( SchemaProperties.getDefaultSchema(), "string" ) );
		stackTraceElement.setAttribute( "minOccurs", "0" );
		Element causeElement = all.addElement( prefix, "element" );
		causeElement.setAttribute( "name", "cause" );
		causeElement.setAttribute( "type", all.getPrefixedQName( SchemaProperties.getDefaultSchema(), "anyType" ) );
		causeElement.setAttribute( "minOccurs", "0" );
	}

	public boolean isStandard()
	{
		return false;
	}
	
	public boolean isInhibit()
	{
		return true;
	}
	    
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Throwable throwable = (Throwable)object;
		writer.writeObject( "detailMessage", throwable.getMessage(), String.class );
		// The cause field handle guards this write. getCause is invoked reflectively, and any
		// failure is logged and leaves the cause out.
		if ( cause != null )
		{
			try
			{
				Throwable throwableCause = (Throwable)getCause.invoke( throwable );
				if ( throwableCause != null )
				{
					writer.writeObject( "cause", throwableCause, Throwable.class );
				}
			}
			catch( Exception e )
			{
				Log.logException( e );
			}
		}
		StringWriter swriter = new StringWriter();
		throwable.printStackTrace( new PrintWriter( swriter ) );
		// The trace is written only when the global switch is on, which matches the schema marking
		// stackTrace with minOccurs 0.
		if( isPrintStackTraces() )
		{
			writer.writeObject( "stackTrace", swriter.getBuffer().toString(), String.class );
		}
	}
   
	public void readObject( IReader reader, Value value ) throws IOException 
	{
		Object object = value.getObject();
		// A null value means no subclass created the object, so a bare Throwable is used;
		// ExceptionType pre-fills an Exception before it delegates here.
		if ( object == null )
		{
			object = new Throwable();
			value.setObject( object );
		}
		if( detailMessage != null )
		{
			// Each field is read only if its handle was found; stackTrace is never read back.
			setVariable( reader, object, "detailMessage", detailMessage ); 			
		}
		if( cause != null )
		{
			setVariable( reader, object, "cause", cause ); 
		}
	}
    
	private void setVariable( IReader reader, Object throwable, String name, Field field ) throws IOException
	{
		try
		{
			// The reader is asked for the field's declared type. A wrong value type or denied
			// access is logged, and the field keeps its earlier value.
			field.set( throwable, reader.readObject( name, field.getType() ) ); 
		}
		catch( IllegalArgumentException e )
		{
			Log.logException( e );
		}
		catch( IllegalAccessException e )
		{
			Log.logException( e );
		}
	}
    
	/**
	 *  Returns whether stack traces are written when a throwable is serialized.
	 */
	public static boolean isPrintStackTraces()
	{
		return printStackTraces;
	}

	public static void setPrintStackTraces( boolean value )
	{
		printStackTraces = value;
	}
	
	private static synchronized void setGetCause()
	{
		// Once the method has been found, later calls reuse it.
		if ( getCause != null )
		{
			return;
		}
		try
		{
			getCause = Throwable.class.getMethod( "getCause" );
		}
		catch( Exception e )
		{
			Log.logException( e );
		}
	}
    
	private static synchronized void setCause()
	{
		// Only on VMs that report cause support; otherwise both cause handles stay null and the
		// cause is neither written nor read.
		if ( VMOptions.supportsCauseOnThrowable() )
		{
			cause = getField( "cause" );
			if ( getCause == null )
			{
				setGetCause();
			}
		}
	}
    
	private static synchronized void setDetailMessage() 
	{
		detailMessage = getField( "detailMessage" );
		// When detailMessage is absent it falls back to a field named message; if neither exists
		// the handle stays null.
		if ( detailMessage == null )
		{
			detailMessage = getField( "message" );
		}
	}  	

	private static Field getField( String name )
	{
		Field field = null;
		try 
		{
			field = Throwable.class.getDeclaredField( name );
			if ( Accessibility.canSetAccessible() )
			{
				// The field is returned even when it could not be made accessible; a later set
				// then throws IllegalAccessException, which setVariable logs.
				Accessibility.setAccessible( new Field[] { field }, true );
			}
		}
		catch( NoSuchFieldException nsfe )
		{
			Log.logException( nsfe );
		}
		catch( SecurityException se )
		{
			Log.logException( se );
		}
		
		return field;
	}
}
