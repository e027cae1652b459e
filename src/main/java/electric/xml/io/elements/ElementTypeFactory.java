/*
 * Chooses the serializer for Element values. For the Element class it returns this package's
 * xsd:any ElementType only when direct serialization is enabled and the encoding style is set and
 * is not SOAP encoding. Otherwise it falls back to a type named element built from the documents
 * package. When reading schemas, that named element type maps to the fallback, and an unnamed
 * complex type whose sequence holds only an any element maps to ElementType, or fails when
 * disabled. Its enabled flag is static and separate from ElementType's own flag.
 */
package electric.xml.io.elements;

import electric.util.Context;
import electric.util.license.Enabler;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

public class ElementTypeFactory implements ITypeFactory, ISchemaConstants
{
	private static final Class ELEMENT_CLASS = Element.class;
	private static boolean enabled;
	private static boolean allowEnable = true;
	private String encodingStyle;

	public ElementTypeFactory()
	{
		// The style is read once from the creating thread's context. A null style always selects
		// the fallback type for the Element class.
		this.encodingStyle = (String)Context.thread().getProperty( "encodingStyle" );
	}

	public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
	{
		// Returning null means this factory does not handle the class.
		if ( !ELEMENT_CLASS.equals( javaClass ) )
		{
			return null;
		}
		if ( enabled && encodingStyle != null && !encodingStyle.equals( "http://schemas.xmlsoap.org/soap/encoding/" ) )
		{
			return new ElementType( namespaces.findSchema( "http://exml/" ) );
		}
		return getBase64Type( namespaces );
	}

	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
	{
		if ( namespace.equals( "http://exml/" ) && name.equals( "element" ) )
		{
			return getBase64Type( namespaces );
		}
		return null;
	}

	public Type newType( Namespaces namespaces, String namespace, String name, Element parent ) throws SchemaException
	{
		if ( namespace.equals( "http://exml/" ) && name.equals( "element" ) )
		{
			return getBase64Type( namespaces );
		}
		// Named complex types return null; only anonymous ones are examined further.
		if ( parent.hasAttribute( "name" ) )
		{
			return null;
		}
		Parent sequence = null;
		if ( parent.hasElement( "sequence" ) )
		{
			sequence = parent.getElement( "sequence" );
		}
		if ( sequence == null )
		{
			return null;
		}
		// The sequence must hold exactly one child, and it must be any, so a sequence with any
		// plus another element returns null.
		if ( sequence.getElements().size() == 1 && sequence.hasElement( "any" ) )
		{
			if ( enabled )
			{
				return new ElementType( namespaces.findSchema( "http://exml/" ) );
			}
			// When disabled, an any-only sequence raises SchemaException instead of returning
			// null.
			throw new SchemaException( "<any> is only supported in GLUE Professional.  Please upgrade your license." );
		}
		return null;
	}
	
	private Type getBase64Type( Namespaces namespaces )
	{
		// A new instance is built on every call from the documents package class with the same
		// simple name, not from this package's ElementType.
		Type type = new electric.xml.io.documents.ElementType();
		type.setSchema( namespaces.findSchema( "http://exml/" ) );
		type.setName( "element" );
		type.setJavaName( ELEMENT_CLASS.getName() );
		type.setDominant( true );
		return type;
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
		enabled = Enabler.enable();		
		if ( !enabled )
		{
			if ( Log.isLogging( ILoggingConstants.WARNING_EVENT ) )
			{
				Log.log( ILoggingConstants.WARNING_EVENT, "Direct element serialization could not be enabled"  );				
			}
		}
	}	
	
	public static void disable()
	{
		enabled = false;
		// As in ElementType, clearing allowEnable makes this disable permanent for the factory.
		allowEnable = false;
		Log.log( ILoggingConstants.WARNING_EVENT, "Direct element serialization is disabled" );
	}
}
