/*
 * Creates collection Types reflectively, each an instance of
 * electric.xml.io.collections.<family>.<Collection>Type given the schema of its Java class's
 * package, a name and the class. The class path matches exact class names, so subclasses are
 * declined. The name path reverses the mapping and accepts apache and net names whatever the
 * setting. The definition path ignores the definition and goes by name.
 */
package electric.xml.io.collections;

import electric.xml.Element;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.util.Arrays;

/**
 * Hands out the collection types: the JDK 1.1 collections get the sun family, Arrays.asList lists
 * the net AsList type, and the java.util collections the apache or the net family, as set by
 * setApacheCollections. Each type is named as its writeSchema writes it, in the namespace
 * "java:" + the package of its class.
 */
public class CollectionTypeFactory implements ITypeFactory
{
    /**
     * Static, so the setting applies to every collection a Namespaces maps after it is set.
     */
    private static boolean apacheCollections = true;

    /**
     * Parallel to APACHE_NAMES: index i of one pairs with index i of the other, as Hashtable with
     * "Map", so both arrays must change together.
     */
    private static final String[] COLLECTIONS = { "ArrayList", "HashMap", "HashSet", "Hashtable", "LinkedList", "TreeMap", "TreeSet", "Vector" };
    private static final String[] APACHE_NAMES = { "arraylist", "hashmap", "hashset", "Map", "linkedlist", "treemap", "treeset", "vector" };
    /**
     * Taken from an empty list because the class Arrays.asList returns is not public and cannot be
     * named directly.
     */
    private static final Class AS_LIST_CLASS = Arrays.asList( new Object[ 0 ] ).getClass();


    /**
     * @return true if the java.util collections map to the apache family, false for the net one
     */
    public static boolean isApacheCollections()
    {
        return apacheCollections;
    }


    /**
     * sets whether the java.util collections map to the apache family or to the net one
     */
    public static void setApacheCollections( boolean isApacheCollections )
    {
        apacheCollections = isApacheCollections;
    }


    public Type newType( Namespaces namespaces, Class javaClass ) throws SchemaException
    {
        if ( javaClass == AS_LIST_CLASS )
        {
            // Checked first because its class name matches nothing in the table; it always gets
            // the net family.
            return newType( namespaces, "net", "AsList", "AsList", javaClass );
        }
        String className = javaClass.getName();
        for ( int i=0; i<COLLECTIONS.length; i++ )
        {
            if ( className.equals( "java.util." + COLLECTIONS[ i ] ) )
            {
                // With the setting on, java.util.Hashtable gets apache.HashtableType named "Map";
                // with it off, it gets net.HashtableType named "Hashtable".
                return apacheCollections ? newType( namespaces, "apache", COLLECTIONS[ i ], APACHE_NAMES[ i ], javaClass ) : newType( namespaces, "net", COLLECTIONS[ i ], COLLECTIONS[ i ], javaClass );
            }
            if ( className.equals( "com.sun.java.util.collections." + COLLECTIONS[ i ] ) )
            {
                // Unaffected by the setting; Vector here is named "SunVector".
                return newType( namespaces, "sun", COLLECTIONS[ i ], "Sun" + COLLECTIONS[ i ], javaClass );
            }
        }
        return null;
    }


    /**
     * a collection type known by the name its writeSchema writes, whatever the setting
     */
    public Type newType( Namespaces namespaces, String namespace, String name ) throws SchemaException
    {
        if ( namespace.equals( "java:java.util" ) && name.equals( "AsList" ) )
        {
            return newType( namespaces, "net", name, name, AS_LIST_CLASS );
        }
        for ( int i=0; i<COLLECTIONS.length; i++ )
        {
            // Apache and net names differ for every entry, by case or as "Map", so testing apache
            // first takes nothing from net.
            if ( namespace.equals( "java:java.util" ) && name.equals( APACHE_NAMES[ i ] ) )
            {
                return newType( namespaces, "apache", COLLECTIONS[ i ], name, classForName( "java.util." + COLLECTIONS[ i ] ) );
            }
            if ( namespace.equals( "java:java.util" ) && name.equals( COLLECTIONS[ i ] ) )
            {
                return newType( namespaces, "net", name, name, classForName( "java.util." + COLLECTIONS[ i ] ) );
            }
            if ( namespace.equals( "java:com.sun.java.util.collections" ) && name.equals( "Sun" + COLLECTIONS[ i ] ) )
            {
                // If the com.sun class cannot be loaded, classForName throws SchemaException
                // rather than the method returning null.
                return newType( namespaces, "sun", COLLECTIONS[ i ], name, classForName( "com.sun.java.util.collections." + COLLECTIONS[ i ] ) );
            }
        }
        return null;
    }


    public Type newType( Namespaces namespaces, String namespace, String name, Element definition ) throws SchemaException
    {
        return newType( namespaces, namespace, name );
    }


    private static Type newType( Namespaces namespaces, String family, String collection, String name, Class javaClass ) throws SchemaException
    {
        Type type;
        try
        {
            // Family "apache" with collection "Hashtable" loads
            // electric.xml.io.collections.apache.HashtableType. A missing class, a failing
            // constructor or a class of the wrong type all become SchemaException.
            type = (Type) classForName( "electric.xml.io.collections." + family + "." + collection + "Type" ).newInstance();
        }
        catch ( Exception e )
        {
            throw new SchemaException( e.toString() );
        }
        // The schema follows the Java class, so the sun family lands in
        // "java:com.sun.java.util.collections".
        type.setSchema( namespaces.findSchema( "java:" + javaClass.getPackage().getName() ) );
        type.setName( name );
        type.setJavaClass( javaClass );
        return type;
    }


    private static Class classForName( String name ) throws SchemaException
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            throw new SchemaException( e.toString() );
        }
    }
}
