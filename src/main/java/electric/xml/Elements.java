/*
 * Walks a list of elements once, with an index that starts at zero: hasMoreElements compares the
 * index with the list size, and next returns the current element and then advances.
 */
package electric.xml;

import java.util.Vector;

/**
 * Elements is an enumeration over a list of elements, in document order.
 */
public class Elements
{
	private Vector elements;
	private int index;

	Elements( Vector elements )
	{
		this.elements = elements;
	}


	public boolean hasMoreElements()
	{
		return index < elements.size();
	}


	public Element next()
	{
		return (Element)elements.elementAt( index++ );
	}


	/**
	 * The total number of elements, not the number still to come.
	 */
	public int size()
	{
		return elements.size();
	}
}
