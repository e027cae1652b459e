/*
 * Converts a HashSet to and from XML as one "elements" object array, described in the schema as
 * complex type SunHashSet, using CollectionType's writeArray and readArray.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.HashSet;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class HashSetType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunHashSet" );
		
		Element sequenceE = complexTypeE.addElement( xsd, "sequence" );
		Element elementsE = sequenceE.addElement( xsd, "element" );
		elementsE.setAttribute( "name", "elements" );
		elementsE.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elementsE ) );
	}

	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		HashSet hash = (HashSet) object;
		// toArray gives the elements in the set's iteration order, and nothing on the reading side
		// depends on that order.
		Object[] array = hash.toArray();

		writeArray( writer, "elements", array );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		HashSet hash = (HashSet) value.getObject();
		if ( hash == null )
		{
			hash = new HashSet();
			value.setObject( hash );
		}

		// Each element is added to the set held by value, or to a new one; a missing "elements"
		// child leaves the set unchanged, and equal elements collapse into one.
		Object[] array = readArray( reader, "elements" );
		for ( int i=0; i<array.length; i++ )
		{
			hash.add( array[i] );
		}
	}
}
