/*
 * Carries a raw XML Element through serialization and maps it to an anonymous schema type whose
 * content is xsd:any. Each instance method first checks a class-wide enabled flag and throws
 * IllegalStateException while it is off, so enable() must succeed before a type can be built. The
 * flag is static and shared by all instances. disable() also clears allowEnable, and after that
 * enable() throws instead of retrying.
 */
package electric.xml.io.elements;

import electric.util.Value;
import electric.util.license.Enabler;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class ElementType extends Type
{
	private static boolean enabled;
	private static boolean allowEnable = true;
	
	public ElementType( Schema schema )
	{
		// Checking here makes the constructor itself fail while the flag is off, so no instance
		// can exist unless enable() succeeded first.
		checkEnabled();
		
		setSchema( schema );
		setInhibit( true );
		setAnonymous( true );
		name = "";
	}
	
	public boolean isStandard()
	{
		return true;
	}
	
	public boolean useAnonymous()
	{
		return true;
	}
	
	public boolean isAnonymous()
	{
		return true;
	}
	
	public boolean isMultiReference()
	{
		return false;
	}
	
	public void readObject( IReader reader, Value value ) throws IOException
	{
		checkEnabled();
		
		// A value that already holds an object is left untouched and nothing is read.
		if ( ((Element)value.getObject()) != null )
		{
			return;
		}	
		Element reference = reader.getElement();
		// When the current element wraps exactly one child, that child is taken as the payload;
		// with zero or several children the wrapper itself is used.
		if ( reference.getElements().size() == 1 )
		{
			reference = reference.getElements().next();
		}
		
		value.setObject( new Element( reference ) );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		checkEnabled();
		
		writer.writeElement( new Element( (Element)object ) );
	}

	public void writeSchema( Element parent ) throws SchemaException
	{
		checkEnabled();
		
		String prefix = getXSDPrefix( parent );
		parent.addElement( prefix, "complexType" ).addElement( prefix, "sequence" ).addElement( prefix, "any" );
	}
	
	public String getJavaName()
	{
		return Element.class.getName();
	}

	public Class getJavaClass()
	{
		return Element.class;
	}

	public static void enable()
	{
		if ( enabled )
		{
			return;
		}
		if ( !allowEnable )
		{
			throw new IllegalStateException( "Direct element serialization cannot be enabled once it is disabled" );
		}
		// Enabler.enable() decides the result. On false the flag stays off and only a warning is
		// logged, so a later call may try again.
		enabled = Enabler.enable();
		if ( !enabled )
		{
			if ( Log.isLogging( ILoggingConstants.WARNING_EVENT ) )
			{
				Log.log( ILoggingConstants.WARNING_EVENT, "Direct element serialization could not be enabled"  );				
			}
		}
	}
	
	public static boolean isEnabled()
	{
		return enabled;
	}
	
	private void checkEnabled()
	{
		if ( !enabled )
		{
			throw new IllegalStateException( "Direct element serialization is disabled" );
		}
	}
	
	public static void disable()
	{
		// Clearing allowEnable makes the disable permanent, because enable() then throws.
		enabled = false;
		allowEnable = false;
		Log.log( ILoggingConstants.WARNING_EVENT, "Direct element serialization is disabled" );
	}
}
