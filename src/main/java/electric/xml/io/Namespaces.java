/*
 * Acts as the registry through which every Type is found. A lookup first checks its caches. Next
 * it checks the mappings and definitions that readSchema stored. Only after that does it ask each
 * factory in turn. Every type it makes goes through addType, which gives the type a schema and
 * records it under its QName. All public methods are synchronized on this object. Factories may
 * call back into getTypeWithJavaClass while a lookup is running, for example to map a wrapper
 * class to its primitive; Java monitors are reentrant, so this callback does not deadlock.
 */
package electric.xml.io;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.array.ArrayTypeFactory;
import electric.xml.io.collections.CollectionTypeFactory;
import electric.xml.io.complex.ComplexTypeFactory;
import electric.xml.io.elements.ElementTypeFactory;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The schemas of a set of namespaces and the types in them. A type is found by its Java class
 * or its QName; one not yet known is made by the first of the factories that handles it, and
 * kept. The factories are made with the Namespaces, so those that read the thread context
 * (such as the "encodingStyle" property) see it as it is then.
 */
public class Namespaces
{
	/**
	 * Order matters: the first factory that returns a non-null type wins.
	 */
	private Vector factories = new Vector();
	private Hashtable schemas = new Hashtable();
	/**
	 * Type per Java class; an entry for a wrapper class can hold the same Type object as its
	 * primitive.
	 */
	private Hashtable javaClassToType = new Hashtable();
	/**
	 * Type per "namespace:name" key; addType never replaces an existing entry.
	 */
	private Hashtable qnameToType = new Hashtable();
	/**
	 * Schema definitions keyed by "kind namespace:name", for example "complexType urn:a:Point".
	 */
	private Hashtable definitions = new Hashtable();
	/**
	 * Java class name to the QName of the schema type whose map:class attribute names it.
	 */
	private Hashtable classNameToQName = new Hashtable();
	/**
	 * Items keyed by their runtime class name plus "namespace:name".
	 */
	private Hashtable items = new Hashtable();

	public Namespaces()
	{
		// consulted in this order
		factories.addElement( new StandardTypeFactory() );
		factories.addElement( new ElementTypeFactory() );
		factories.addElement( new CollectionTypeFactory() );
		factories.addElement( new ArrayTypeFactory() );
		// beans and enumerations: last, as any class is one
		factories.addElement( new ComplexTypeFactory() );
	}

	/**
	 * @return the schema of the namespace, made if there is none yet
	 */
	public synchronized Schema findSchema( String namespace )
	{
		// A missing schema is created and kept, so every later call for the same namespace returns
		// the same Schema.
		Schema schema = (Schema)schemas.get( namespace );
		if ( schema == null )
		{
			schema = new Schema( this, namespace );
			schemas.put( namespace, schema );
		}
		return schema;
	}

	public synchronized Type getTypeWithJavaClass( Class javaClass ) throws SchemaException
	{
		// A cache hit also covers classes that a factory resolved through a recursive lookup.
		Type type = (Type)javaClassToType.get( javaClass );
		if ( type != null )
		{
			return type;
		}
		// a class that a schema read maps to one of its types (map:class)
		if ( classNameToQName.containsKey( javaClass.getName() ) )
		{
			// A map:class mapping read from a schema takes precedence over every factory.
			type = getTypeWithQName( (String)classNameToQName.get( javaClass.getName() ) );
		}
		// The loop stops at the first factory that returns a type; if the QName lookup above found
		// one, no factory is asked.
		for ( int i = 0; type == null && i < factories.size(); i++ )
		{
			type = ((ITypeFactory)factories.elementAt( i )).newType( this, javaClass );
		}
		if ( type == null )
		{
			throw new SchemaException( "no type for " + javaClass.getName() );
		}
		// The type is cached only after it has been made successfully; after an exception nothing
		// is cached, and the next call tries again.
		javaClassToType.put( javaClass, addType( type ) );
		return type;
	}

	/**
	 * @param qname namespace + ":" + local name, as Element.getQName gives it
	 */
	public synchronized Type getTypeWithQName( String qname ) throws SchemaException
	{
		Type type = (Type)qnameToType.get( qname );
		if ( type != null )
		{
			return type;
		}
		// Splits at the last colon. "urn:a:Point" gives namespace "urn:a" and name "Point". With
		// no colon, colon is -1, so the namespace is "" and the name is the whole string.
		int colon = qname.lastIndexOf( ':' );
		String namespace = qname.substring( 0, Math.max( colon, 0 ) );
		// A complexType definition is preferred over a simpleType definition with the same QName.
		Element definition = getDefinition( "complexType", qname ) != null ? getDefinition( "complexType", qname ) : getDefinition( "simpleType", qname );
		for ( int i = 0; type == null && i < factories.size(); i++ )
		{
			ITypeFactory factory = (ITypeFactory)factories.elementAt( i );
			// Factories get the definition form only when readSchema kept one; otherwise they get
			// the bare-name form.
			type = definition == null ? factory.newType( this, namespace, qname.substring( colon + 1 ) ) : factory.newType( this, namespace, qname.substring( colon + 1 ), definition );
		}
		if ( type == null )
		{
			throw new SchemaException( "no type named " + qname );
		}
		// Recorded under the QName that was asked for as well, in case the type's own getQName()
		// differs.
		qnameToType.put( qname, addType( type ) );
		return type;
	}

	/**
	 * Keeps the named top-level definitions of a <schema> element: a complexType or simpleType
	 * becomes a type when its QName (or the class its map:class names) is first asked for, and
	 * getDefinition finds the others.
	 */
	public synchronized void readSchema( Element schema )
	{
		// A schema with no targetNamespace files its definitions under the empty namespace.
		String namespace = schema.getAttributeValue( "targetNamespace" );
		for ( Elements kids = schema.getElements(); kids.hasMoreElements(); )
		{
			Element kid = kids.next();
			String qname = (namespace == null ? "" : namespace) + ":" + kid.getAttributeValue( "name" );
			// The key includes the element's local name, so a complexType and an element with the
			// same name do not collide.
			definitions.put( kid.getName() + " " + qname, kid );
			if ( kid.getAttributeValue( SchemaProperties.getTmeMap(), "class" ) != null )
			{
				classNameToQName.put( kid.getAttributeValue( SchemaProperties.getTmeMap(), "class" ), qname );
			}
		}
	}

	/**
	 * @param kind the local name of the definition, such as "group"
	 * @return the top-level definition of that kind and QName that readSchema kept, or null
	 */
	public synchronized Element getDefinition( String kind, String qname )
	{
		return (Element)definitions.get( kind + " " + qname );
	}

	/**
	 * Keeps a top-level element, to be found again by getItem under its namespace and name.
	 */
	public void addItem( SchemaElement element )
	{
		addItem( element.getNamespace(), element.getName(), element );
	}

	/**
	 * Keeps a named item of another kind, such as a WSDL message.
	 */
	public synchronized void addItem( String namespace, String name, Object item )
	{
		// The key uses the item's runtime class, so getItem finds the item only when it is given
		// that exact class, not a superclass.
		items.put( item.getClass().getName() + " " + namespace + ":" + name, item );
	}

	/**
	 * @return the item of that class kept under namespace and name, or null
	 */
	public synchronized Object getItem( String namespace, String name, Class itemClass ) throws SchemaException
	{
		return items.get( itemClass.getName() + " " + namespace + ":" + name );
	}

	/**
	 * Puts a new type in the schema of its namespace and keeps it under its QName, unless
	 * another type has that QName already.
	 */
	private Type addType( Type type )
	{
		// A type with no schema yet is placed in the schema of its own namespace.
		if ( type.getSchema() == null )
		{
			type.setSchema( findSchema( type.getNamespace() ) );
		}
		// The first type to register a QName keeps it; types without a name are never recorded.
		if ( type.getName() != null && type.getName().length() > 0 && !qnameToType.containsKey( type.getQName() ) )
		{
			qnameToType.put( type.getQName(), type );
		}
		return type;
	}
}
