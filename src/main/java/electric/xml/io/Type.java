/*
 * A Type pairs a schema QName with a Java class, and it also holds the flags that the schema
 * writer and the code generator read. Its namespace is not stored directly: it comes from the
 * Schema it is set into, and that Schema also links it to its Namespaces. The Java class can be
 * set, loaded later from javaName, or worked out by a subclass through findJavaClass. Subclasses
 * supply writeObject and readObject. A subclass may also override writeSchema, addDependencies or
 * getRuntimeType to take part in schema output and in writing polymorphic values.
 */
package electric.xml.io;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Vector;

/**
 * A Type maps a schema type (a QName) to a Java class: it writes a value as the content of an
 * element and reads it back, and writes its own schema. Types are handed out by a Namespaces,
 * which finds or makes them through its ITypeFactory objects.
 */
public abstract class Type
{
	protected String name;
	/**
	 * The name of the Java class, for a type whose class is loaded only when asked for.
	 */
	protected String javaName;
	protected Schema schema;
	private Class javaClass;
	private boolean dominant;
	private boolean anonymous;
	private boolean inhibit;

	/**
	 * Sets the schema, and so the target namespace and the Namespaces of this type.
	 */
	public void setSchema( Schema schema )
	{
		this.schema = schema;
	}

	public Schema getSchema()
	{
		return schema;
	}

	public Namespaces getNamespaces()
	{
		// Stays null until a schema is set, so getType must not be called before then.
		return schema == null ? null : schema.getNamespaces();
	}

	/**
	 * @return the target namespace
	 */
	public String getNamespace()
	{
		return schema == null ? null : schema.getTargetNamespace();
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the prefixed name of this type as seen from context, declaring a prefix there if
	 * the namespace has none in scope ("xsd" for XML Schema)
	 */
	public String getName( Element context )
	{
		return getName( getNamespace(), getName(), context );
	}

	/**
	 * @return the prefixed name of the type namespace:name as seen from context
	 */
	public static String getName( String namespace, String name, Element context )
	{
		// Types in the XML Schema namespace always get that namespace's prefix, with "xsd"
		// declared when none is in scope.
		if ( SchemaProperties.getDefaultSchema().equals( namespace ) )
		{
			return getXSDPrefix( context ) + ":" + name;
		}
		return context.getPrefixedQName( namespace, name );
	}

	/**
	 * @return the prefixed name of the type that javaClass maps to, as seen from context
	 */
	public String getName( Element context, Class javaClass ) throws SchemaException
	{
		return getType( javaClass ).getName( context );
	}

	/**
	 * @return namespace + ":" + name, the form Element.getQName gives and
	 * Namespaces.getTypeWithQName takes
	 */
	public String getQName()
	{
		// A null namespace becomes "": a type with no schema named "Foo" gives ":Foo".
		return (getNamespace() == null ? "" : getNamespace()) + ":" + getName();
	}

	public void setJavaName( String javaName )
	{
		this.javaName = javaName;
	}

	/**
	 * @return the name of the Java class: the one set, else that of the class (an array's as
	 * written in source)
	 */
	public String getJavaName() throws SchemaException
	{
		// An explicitly set javaName wins over the class.
		if ( javaName != null || javaClass == null )
		{
			return javaName;
		}
		// For arrays the source form is used: int[][] gives "int[][]" rather than "[[I".
		return javaClass.isArray() ? javaClass.getCanonicalName() : javaClass.getName();
	}

	public void setJavaClass( Class javaClass )
	{
		this.javaClass = javaClass;
	}

	/**
	 * @return the Java class, loaded by its name if only that was set
	 */
	public Class getJavaClass() throws SchemaException
	{
		// The subclass hook runs only while no class is known; its result is cached in the field.
		if ( javaClass == null )
		{
			javaClass = findJavaClass();
		}
		// When the hook gives nothing, the class is loaded by name through Class.forName and
		// cached. A failed load becomes a SchemaException.
		if ( javaClass == null && javaName != null )
		{
			try
			{
				javaClass = Class.forName( javaName );
			}
			catch( ClassNotFoundException e )
			{
				throw new SchemaException( "could not load " + javaName );
			}
		}
		return javaClass;
	}

	/**
	 * @return the Java class that getJavaClass works out when none was set; by default null
	 */
	protected Class findJavaClass()
	{
		return null;
	}

	/**
	 * @return the Java class, which must be known
	 */
	public Class getJavaClassWithCheck() throws ClassNotFoundException, SchemaException
	{
		if ( getJavaClass() == null )
		{
			throw new ClassNotFoundException( "no Java class for " + getQName() );
		}
		// The second call returns the class cached by the first call.
		return getJavaClass();
	}

	/**
	 * A dominant type takes its content from the Java class rather than from a schema.
	 */
	public void setDominant( boolean dominant )
	{
		this.dominant = dominant;
	}

	public boolean isDominant()
	{
		return dominant;
	}

	/**
	 * An anonymous type is written inline where it is used, with no name of its own.
	 */
	public void setAnonymous( boolean anonymous )
	{
		this.anonymous = anonymous;
	}

	public boolean isAnonymous()
	{
		return anonymous;
	}

	/**
	 * @return true if this type is written inline where it is used
	 */
	public boolean useAnonymous()
	{
		return isAnonymous();
	}

	/**
	 * An inhibited type maps to an existing Java class, so no Java source is made for it.
	 */
	public void setInhibit( boolean inhibit )
	{
		this.inhibit = inhibit;
	}

	public boolean isInhibit()
	{
		return inhibit;
	}

	/**
	 * @return true for a built-in type, whose schema is never written
	 */
	public boolean isStandard()
	{
		return false;
	}

	/**
	 * @return true if a value of this type that is written twice by the SOAP-encoded writer is
	 * written once and referred to by its id
	 */
	public boolean isMultiReference()
	{
		return true;
	}

	/**
	 * @return the type that javaClass maps to in the Namespaces of this type
	 */
	public Type getType( Class javaClass ) throws SchemaException
	{
		// Resolves through this type's own Namespaces, so a type must be set into a schema before
		// it can look up other types.
		return getNamespaces().getTypeWithJavaClass( javaClass );
	}

	/**
	 * @return the type that writes object, which may be a subclass of this type's class
	 */
	public Type getRuntimeType( Object object, Namespaces namespaces ) throws SchemaException
	{
		// The default writes every value with this type; AnyType overrides this to pick a type
		// from the value's class.
		return this;
	}

	/**
	 * @return the prefix of the XML Schema namespace at element, declaring "xsd" if it has none
	 */
	public static String getXSDPrefix( Element element )
	{
		// Returns the prefix already in scope at element, otherwise declares "xsd" there.
		return element.getPrefix( SchemaProperties.getDefaultSchema(), "xsd" );
	}

	/**
	 * Writes the definition of this type under parent, the schema element; by default nothing.
	 */
	public void writeSchema( Element parent ) throws SchemaException
	{
	}

	/**
	 * The form the schema writer calls; by default writeSchema( parent ).
	 */
	public void writeSchema( Element parent, boolean flag ) throws SchemaException
	{
		// The flag is ignored here; a subclass that needs it overrides this form.
		writeSchema( parent );
	}

	/**
	 * Adds to types the types whose schema this one needs; by default none.
	 */
	public void addDependencies( Vector types ) throws SchemaException
	{
	}

	/**
	 * Names this type on the writer's element (xsi:type).
	 */
	public void writeType( IWriter writer ) throws IOException
	{
		// Delegates to the writer, which names this type as xsi:type on the element.
		writer.writeType( this );
	}

	/**
	 * Writes object as the content of the writer's element.
	 */
	public abstract void writeObject( IWriter writer, Object object ) throws IOException;

	/**
	 * Reads the content of the reader's element into value.
	 */
	public abstract void readObject( IReader reader, Value value ) throws IOException;
}
