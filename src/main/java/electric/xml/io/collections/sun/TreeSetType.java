/*
 * Converts a TreeSet to and from XML as one "elements" object array, described in the schema as
 * complex type SunTreeSet, via CollectionType's writeArray and readArray.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.TreeSet;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class TreeSetType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunTreeSet" );
		
		Element sequenceE = complexTypeE.addElement( xsd, "sequence" );
		Element elementsE = sequenceE.addElement( xsd, "element" );
		elementsE.setAttribute( "name", "elements" );
		elementsE.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elementsE ) );
	}
	
	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		TreeSet set = (TreeSet) object;
		// toArray returns the elements in the set's sorted order.
		Object[] array = set.toArray();

		writeArray( writer, "elements", array );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		TreeSet set = (TreeSet) value.getObject();
		if ( set == null )
		{
			// A new set uses natural ordering, so the read elements must be mutually comparable;
			// elements are added to any set already held by value, and equal ones collapse.
			set = new TreeSet();
			value.setObject( set );
		}

		Object[] array = readArray( reader, "elements" );
		for ( int i=0; i<array.length; i++ )
		{
			set.add( array[i] );
		}
	}
}
