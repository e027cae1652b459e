package electric.xml.io.encoded;

import electric.util.Value;
import electric.xml.Element;

import java.util.Hashtable;

/**

	A Values instance contains a map of SOAP element ids to Value instances

 */
final class Values
{
	private Hashtable idToValue;
	private Hashtable idToElement;
	
	/**
		Creates a new Value, storing it under a SOAP element id
	 */
	Value newValue( String id )
	{
		Value value = new Value();
		
		if ( idToValue == null )
		{
			idToValue = new Hashtable();
		}
		// A second call with the same id replaces the stored Value.
		idToValue.put( id, value );
		
		return value;
	}

	/**
		returns the value associated with this soap id, or null if there is none
	 */
	Value getValue( String id )
	{
		return idToValue == null ? null : (Value)idToValue.get( id );
	}
	
	Element getElementWithId( Element root, String id )
	{
		// The id map comes from the first root given; later calls ignore their root argument.
		if ( idToElement == null )
		{
			idToElement = root.getIds();
		}
		return (Element)idToElement.get( id );		
	}
}
