/*
 * Handles the fixed set of built-in classes by comparing the requested class against each one.
 * Primitives and String get standard XML Schema types. The library's own classes get special types
 * placed in the library namespace through init. Wrapper classes call back into Namespaces for
 * their primitive, so a wrapper shares the primitive's cached Type. Lookups by QName are answered
 * by making the type of every listed class and comparing QNames.
 */
package electric.xml.io;

import electric.util.async.Async;
import electric.util.mime.MIMEData;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.async.AsyncType;
import electric.xml.io.documents.DocumentType;
import electric.xml.io.exceptions.ExceptionType;
import electric.xml.io.exceptions.ThrowableType;
import electric.xml.io.mime.MIMEType;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.ShortType;
import electric.xml.io.simple.StandardType;

/**
 * Makes the built-in XML Schema types this library uses and the types of its own classes
 * (throwables, documents, attachments, the async marker). A Java wrapper class maps to the
 * type of its primitive.
 */
final class StandardTypeFactory implements ITypeFactory
{
	/**
	 * The classes this factory makes a type for, searched when a type is asked for by QName.
	 */
	private static final Class[] CLASSES = { Object.class, String.class, int.class, boolean.class, short.class, long.class, float.class, double.class, byte.class, byte[].class, Throwable.class, Exception.class, Document.class, MIMEData.class, Async.class };

	/**
	 * Read on every call, so a change to these properties affects only types made afterward.
	 */
	public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
	{
		String xsd = SchemaProperties.getDefaultSchema();
		String tme = SchemaProperties.getTmeNamespace();

		// Types made with init have their schema, name and Java class set here; StandardType and
		// ShortType get theirs from their constructors.
		if ( javaClass == Object.class )
			return init( new AnyType(), namespaces, xsd, "anyType", javaClass );
		if ( javaClass == String.class )
			return new StandardType( xsd, "string", javaClass );
		if ( javaClass == int.class )
			return new StandardType( xsd, "int", javaClass );
		if ( javaClass == boolean.class )
			return new StandardType( xsd, "boolean", javaClass );
		if ( javaClass == long.class )
			return new StandardType( xsd, "long", javaClass );
		if ( javaClass == float.class )
			return new StandardType( xsd, "float", javaClass );
		if ( javaClass == double.class )
			return new StandardType( xsd, "double", javaClass );
		if ( javaClass == byte.class )
			return new StandardType( xsd, "byte", javaClass );
		if ( javaClass == byte[].class )
			return new StandardType( xsd, "base64Binary", javaClass );
		if ( javaClass == short.class )
			return new ShortType( xsd );
		// Returns the Type cached for the primitive, so Integer and int end up as the same object.
		if ( javaClass == Integer.class )
			return namespaces.getTypeWithJavaClass( int.class );
		if ( javaClass == Boolean.class )
			return namespaces.getTypeWithJavaClass( boolean.class );
		if ( javaClass == Short.class )
			return namespaces.getTypeWithJavaClass( short.class );
		if ( javaClass == Long.class )
			return namespaces.getTypeWithJavaClass( long.class );
		if ( javaClass == Float.class )
			return namespaces.getTypeWithJavaClass( float.class );
		if ( javaClass == Double.class )
			return namespaces.getTypeWithJavaClass( double.class );
		if ( javaClass == Byte.class )
			return namespaces.getTypeWithJavaClass( byte.class );
		if ( javaClass == Throwable.class )
			return init( new ThrowableType(), namespaces, tme, "throwable", javaClass );
		if ( javaClass == Exception.class )
			return init( new ExceptionType(), namespaces, tme, "exception", javaClass );
		if ( javaClass == Document.class )
			return init( new DocumentType(), namespaces, "http://exml/", "document", javaClass );
		if ( javaClass == MIMEData.class )
			return init( new MIMEType(), namespaces, tme, "mimeData", javaClass );
		if ( javaClass == Async.class )
			return init( new AsyncType(), namespaces, tme, "async", javaClass );
		return null;
	}

	public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
	{
		String qname = namespace + ":" + name;
		// The first QName lookup makes and caches the types of all fifteen listed classes. A class
		// whose type cannot be made stops the search with a SchemaException.
		for ( int i = 0; i < CLASSES.length; i++ )
		{
			Type type = namespaces.getTypeWithJavaClass( CLASSES[ i ] );
			// For example, getDefaultSchema() + ":int" matches when the loop reaches int.class.
			if ( type.getQName().equals( qname ) )
			{
				return type;
			}
		}
		return null;
	}

	public Type newType( Namespaces namespaces, String namespace, String name, Element definition )
	{
		// Returns null even when a schema defines a type whose name matches a built-in type, so
		// that definition goes to the next factory.
		return null;
	}

	private static Type init( Type type, Namespaces namespaces, String namespace, String name, Class javaClass )
	{
		type.setSchema( namespaces.findSchema( namespace ) );
		type.setName( name );
		type.setJavaClass( javaClass );
		return type;
	}
}
