/*
 * Describes one schema element or attribute by its name, a type resolved on demand and an accessor
 * made on demand, and can emit itself as a Java field. getType looks the QName up in the owning
 * schema's namespaces, so setSchema must come before the first getType. writeJava and
 * addDependencies both go through getType, so they throw SchemaException when the QName cannot be
 * resolved.
 */
package electric.xml.io.schema;

import electric.util.java.JavaSource;
import electric.xml.io.Type;
import electric.xml.io.accessors.FieldAccessor;
import electric.xml.io.accessors.IAccessor;

import java.util.Vector;

/**
 * An element or attribute declared in a schema. Its type is given directly or by a QName
 * resolved on first use; its value in an object is reached through an accessor, by default
 * the public field of the same name.
 */
public abstract class SchemaEntry
{
	protected Schema schema;
	protected String name;
	protected String typeQName;
	protected Type type;
	private IAccessor accessor;

	/**
	 * @return the minOccurs given to the elements that stand for method parameters
	 */
	public static int getDefaultMinOccurs()
	{
		return 1;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the target namespace of the schema this entry belongs to
	 */
	public String getNamespace()
	{
		return schema == null ? null : schema.getTargetNamespace();
	}

	public void setSchema( Schema schema )
	{
		this.schema = schema;
	}

	/**
	 * @return the type, resolved from its QName on first use
	 */
	public synchronized Type getType() throws SchemaException
	{
		// The resolved type is cached, so the lookup runs only while type is null. Synchronization
		// keeps two first callers from both resolving and overwriting each other.
		if ( type == null )
			type = schema.getNamespaces().getTypeWithQName( typeQName );

		return type;
	}

	public void setAccessor( IAccessor accessor )
	{
		this.accessor = accessor;
	}

	public synchronized IAccessor getAccessor()
	{
		if ( accessor == null )
			accessor = new FieldAccessor( name );

		return accessor;
	}

	/**
	 * Adds the public field holding this entry's value.
	 */
	public void writeJava( JavaSource source ) throws SchemaException
	{
		source.addField( "public " + getType().getJavaName() + " " + name + ";" );
	}

	public void addDependencies( Vector vector ) throws SchemaException
	{
		vector.addElement( getType() );
	}
}
