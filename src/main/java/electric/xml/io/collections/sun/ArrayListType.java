/*
 * Converts an ArrayList to and from XML as one "elements" object array, described in the schema as
 * complex type SunArrayList; both directions go through the array helpers of CollectionType.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.ArrayList;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class ArrayListType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunArrayList" );
		
		Element sequenceE = complexTypeE.addElement( xsd, "sequence" );
		Element elementsE = sequenceE.addElement( xsd, "element" );
		elementsE.setAttribute( "name", "elements" );
		// Names the same object-array Type that writeArray and readArray use, so schema and data
		// agree.
		elementsE.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elementsE ) );
	}
	
	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		ArrayList arrayList = (ArrayList) object;
		Object[] objects = arrayList.toArray();

		writeArray( writer, "elements", objects );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		// A list already held by value is appended to, not cleared: held [x] plus read [y, z]
		// gives [x, y, z].
		ArrayList arrayList = (ArrayList) value.getObject();
		if ( arrayList == null )
		{
			arrayList = new ArrayList();
			value.setObject( arrayList );
		}

		Object[] objects = readArray( reader, "elements" );
		for ( int i=0; i<objects.length; i++ )
		{
			arrayList.add( objects[i] );
		}
	}
}
