/*
 * Converts a TreeMap to and from XML as two parallel object arrays, "keys" and "values", described
 * in the schema as complex type SunTreeMap. writeObject walks the entry set once, and readObject
 * puts the pairs back by index into the map held by value, or into a new naturally ordered one.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;
import com.sun.java.util.collections.TreeMap;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class TreeMapType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunTreeMap" );
		
		Element sequenceE = complexTypeE.addElement( xsd, "sequence" );
		Element keysE = sequenceE.addElement( xsd, "element" );
		keysE.setAttribute( "name", "keys" );
		keysE.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), keysE ) );
		Element valuesE = sequenceE.addElement( xsd, "element" );
		valuesE.setAttribute( "name", "values" );
		valuesE.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), valuesE ) );	
	}
	
	public void writeObject( IWriter writer, Object object )
		throws IOException
	{
		TreeMap map = (TreeMap) object;
		Object[] keys = new Object[ map.size() ];
		Object[] values = new Object[ map.size() ];

		// Key and value come from the same entry, so index i pairs them; the entry set iterates in
		// key order, so keys are written sorted.
		Iterator entries = map.entrySet().iterator();
		for ( int i=0; i<keys.length; i++ )
		{
			Map.Entry entry = (Map.Entry) entries.next();
			keys[i] = entry.getKey();
			values[i] = entry.getValue();
		}

		writeArray( writer, "keys", keys );
		writeArray( writer, "values", values );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		TreeMap map = (TreeMap) value.getObject();
		if ( map == null )
		{
			// A new map orders keys by their natural ordering, so the read keys must be mutually
			// comparable; only keys and values are written, so no comparator travels in the XML.
			map = new TreeMap();
			value.setObject( map );
		}

		Object[] keys = readArray( reader, "keys" );
		Object[] values = readArray( reader, "values" );
		for ( int i=0; i<keys.length; i++ )
		{
			map.put( keys[i], values[i] );
		}
	}
}
