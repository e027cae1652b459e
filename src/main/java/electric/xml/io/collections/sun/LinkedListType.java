/*
 * Converts a LinkedList to and from XML as one "elements" object array, described in the schema as
 * complex type SunLinkedList, via CollectionType's writeArray and readArray.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.LinkedList;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class LinkedListType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunLinkedList" );
		
		Element sequenceE = complexTypeE.addElement( xsd, "sequence" );
		Element elementsE = sequenceE.addElement( xsd, "element" );
		elementsE.setAttribute( "name", "elements" );
		elementsE.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elementsE ) );
	}
	
	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		LinkedList list = (LinkedList) object;
		// toArray keeps list order, and readObject appends in array order, so a round trip keeps
		// the sequence.
		Object[] objects = list.toArray();
		writeArray( writer, "elements", objects );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		LinkedList list = (LinkedList) value.getObject();
		if ( list == null )
		{
			list = new LinkedList();
			value.setObject( list );
		}
		
		// Appends to any list already held by value: held [x] plus read [y, z] gives [x, y, z]; a
		// missing child adds nothing.
		Object[] objects = readArray( reader, "elements" );
		for ( int i=0; i<objects.length; i++ )
		{
			list.add( objects[i] );
		}
	}
}
