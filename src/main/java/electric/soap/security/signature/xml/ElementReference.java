/*
 * Names an element by a path string plus a map of namespace prefixes to URIs; the copy constructor
 * clones that map.
 */
package electric.soap.security.signature.xml;

import java.util.Enumeration;
import java.util.Hashtable;

public class ElementReference
{
	private String      path;
	private Hashtable   namespaces = new Hashtable();
	

	public ElementReference( String path )
	{
		this.path = path;
	}
	
	
	public ElementReference( ElementReference reference )
	{
		this( reference.getPath() );
		
		// Shallow clone: later setNamespace calls on either object leave the other's map
		// unchanged.
		this.namespaces = (Hashtable) reference.namespaces.clone();
	}
	
	
	public String getPath()
	{
		return path;
	}
	
	
	public void setPath( String path )
	{
		this.path = path;
	}
	
	
	public Enumeration getNamespaces()
	{
		return namespaces.keys();
	}
	
	
	public String getNamespace( String prefix )
	{
		return (String) namespaces.get( prefix );
	}
	
	
	public void setNamespace( String prefix, String namespace )
	{
		namespaces.put( prefix, namespace );
	}
}
