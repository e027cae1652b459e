package electric.xml.io.encoded;

import electric.util.dictionary.IdentityHashtable;
import electric.xml.Element;
import electric.xml.io.schema.ISchemaConstants;

import java.util.Dictionary;

/**

	A SOAP element may be tagged with an ID if the SOAP receiver of this element
	must not lose the identity of the object.  Once an object has been marked as 
	distinct, any references to this object must be made by using the element ID.
	
	This class contains all the tools necessary to register elements with ids. 
 

 */
final class Ids implements ISchemaConstants
{
	private Element root;
	private Dictionary idToElement;
	private Dictionary objectToId;
	private boolean soap12refs = false;	
	
	Ids( Element root, boolean soap12refs )
	{
		this.root = root;
		this.soap12refs = soap12refs;
	}
	
	/**
		returns an id associated with the object.  if there isn't one, null
		is returned
	 */
	Object getId( Object object )
	{
		if ( objectToId == null )
		{
			return null;			
		}
		Object id = objectToId.get( object );
		if ( id == null || idToElement == null )
		{
			return null;
		}
		// Removing the entry means only the first lookup rewrites the tree; later lookups for the
		// same object just return the id.
		Element element = (Element)idToElement.remove( id );
		if ( element == null )
		{
			return id;
		}
		
		// For id 0 the value is "id0", referenced as href="#id0" in SOAP 1.1 or as a soapenc ref
		// of "id0" otherwise.
		String value = "id"+id;
		
		// Without a root the element stays in place and only gains the id attribute.
		if ( root == null )
		{
			if ( soap12refs )
			{
				element.setAttribute( "soapenc", "id", value );
			}
			else
			{
				element.setAttribute( "id", value );
			}
		}
		else
		{
			// remove element from parent
			Element ref = new Element( element.getPrefix(), element.getName(), element.getNamespace() );		
			// A same-named reference takes the original's place, and the original moves under
			// root, renamed to the id value.
			element.replaceWith( ref );
			String soapenc = "http://schemas.xmlsoap.org/soap/encoding/";

			if ( soap12refs )
			{
				soapenc = "http://www.w3.org/2003/05/soap-encoding";
			}
			String prefix = ref.getPrefix( soapenc, "soapenc" );	

			// setup ref to new element
			if ( soap12refs )
			{
				ref.setAttribute( prefix, "ref", value );
			}
			else
			{
				ref.setAttribute( "href", "#"+value );
			}
			if ( !soap12refs )
			{
				// the moved element is no serialization root; this can be off in soap1.2
				element.setAttribute( element.getPrefix( soapenc, "soapenc" ), "root", "0" ); 
			}
			if ( soap12refs )
			{
				element.setAttribute( prefix, "id", value );
			}
			else
			{
				element.setAttribute( "id", value );
			}
						
			// put element in new position
			element.setName( null, value );
			root.addElement( element );
		}
		return id;
	}
	
	Object newId( Object object, Element element )
	{
		if ( objectToId == null )
		{
			objectToId = new IdentityHashtable();
		}
		// The id is the count of objects already mapped, including those from addId, so the first
		// is 0.
		Integer id = new Integer( objectToId.size() );
		objectToId.put( object, id );
		
		if ( idToElement == null )
		{
			idToElement = new IdentityHashtable();
		}
		idToElement.put( id, element );
		
		return id;
	}
	
	void addId( Object object, Object id )
	{
		if ( objectToId == null )
		{
			objectToId = new IdentityHashtable();
		}
		objectToId.put( object, id );
	}
}
