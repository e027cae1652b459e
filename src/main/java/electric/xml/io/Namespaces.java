package electric.xml.io;

import electric.xml.io.elements.ElementTypeFactory;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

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
	private Vector factories = new Vector();
	private Hashtable schemas = new Hashtable();
	private Hashtable javaClassToType = new Hashtable();
	private Hashtable qnameToType = new Hashtable();

	public Namespaces()
	{
		// consulted in this order
		factories.addElement( new StandardTypeFactory() );
		factories.addElement( new ElementTypeFactory() );
	}

	/**
	 * @return the schema of the namespace, made if there is none yet
	 */
	public synchronized Schema findSchema( String namespace )
	{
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
		Type type = (Type)javaClassToType.get( javaClass );
		if ( type != null )
		{
			return type;
		}
		for ( int i = 0; type == null && i < factories.size(); i++ )
		{
			type = ((ITypeFactory)factories.elementAt( i )).newType( this, javaClass );
		}
		if ( type == null )
		{
			throw new SchemaException( "no type for " + javaClass.getName() );
		}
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
		int colon = qname.lastIndexOf( ':' );
		for ( int i = 0; type == null && i < factories.size(); i++ )
		{
			type = ((ITypeFactory)factories.elementAt( i )).newType( this, qname.substring( 0, Math.max( colon, 0 ) ), qname.substring( colon + 1 ) );
		}
		if ( type == null )
		{
			throw new SchemaException( "no type named " + qname );
		}
		qnameToType.put( qname, addType( type ) );
		return type;
	}

	/**
	 * Puts a new type in the schema of its namespace and keeps it under its QName, unless
	 * another type has that QName already.
	 */
	private Type addType( Type type )
	{
		if ( type.getSchema() == null )
		{
			type.setSchema( findSchema( type.getNamespace() ) );
		}
		if ( type.getName() != null && type.getName().length() > 0 && !qnameToType.containsKey( type.getQName() ) )
		{
			qnameToType.put( type.getQName(), type );
		}
		return type;
	}
}
