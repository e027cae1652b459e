/*
 * Keeps a node's children in one Vector, in document order, and answers every lookup by scanning
 * it. Lookups by name copy the matching elements into a new Vector and wrap it in an Elements, so
 * later changes to the children do not show through an enumeration already handed out. append
 * keeps two rules: an element has exactly one parent, and two text pieces never sit side by side.
 */
package electric.xml;

import java.util.Vector;

/**
 * Parent is the common base of Element and Document: an ordered list of child nodes, which
 * are elements and text (kept as Strings).
 */
public abstract class Parent
{
	Parent parent;
	Vector children = new Vector();


	/**
	 * Returns the first child element with this namespace URI and local name, or null. A null
	 * namespace means no namespace.
	 */
	public Element getElement( String namespace, String name )
	{
		// A null namespace is compared as the empty string, so a child matches it only if its
		// getNamespace() returns "".
		String uri = namespace == null ? "" : namespace;

		for ( int i = 0; i < children.size(); i++ )
		{
			Object child = children.elementAt( i );

			if ( child instanceof Element && name.equals( ((Element)child).name ) && uri.equals( ((Element)child).getNamespace() ) )
			{
				return (Element)child;
			}
		}

		return null;
	}


	public Elements getElements()
	{
		return elements( null );
	}


	/**
	 * True if a child element has this local name, whatever its prefix.
	 */
	public boolean hasElement( String name )
	{
		// Builds the whole list of matching children just to count them.
		return elements( name ).size() > 0;
	}


	/**
	 * The child elements with this local name (all of them for null).
	 */
	Elements elements( String name )
	{
		Vector elements = new Vector();

		for ( int i = 0; i < children.size(); i++ )
		{
			Object child = children.elementAt( i );

			if ( child instanceof Element && (name == null || name.equals( ((Element)child).name )) )
			{
				elements.addElement( child );
			}
		}

		return new Elements( elements );
	}


	/**
	 * Appends an element, detaching it first from its old parent, or text, joined to text
	 * just before it.
	 */
	void append( Object child )
	{
		// Text joins the previous child only when that child is itself a String. For example,
		// appending "a" and then "b" leaves a single child "ab".
		int last = children.size() - 1;

		if ( child instanceof Element )
		{
			Element element = (Element)child;

			if ( element.parent != null )
			{
				element.parent.children.removeElement( element );
			}
			element.parent = this;
		}
		else if ( last >= 0 && children.elementAt( last ) instanceof String )
		{
			children.setElementAt( (String)children.elementAt( last ) + child, last );
			return;
		}

		children.addElement( child );
	}
}
