/*
 * Converts a HashMap to and from XML as two parallel object arrays, "keys" and "values", described
 * in the schema as complex type SunHashMap. writeObject walks the entry set once to fill both
 * arrays at matching indexes, and readObject puts the pairs back by index; both arrays go through
 * CollectionType's writeArray and readArray.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.HashMap;
import com.sun.java.util.collections.Iterator;
import com.sun.java.util.collections.Map;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

public class HashMapType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunHashMap" );
		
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
		HashMap hash = (HashMap) object;
		// Both arrays are sized from size(), and the loop runs that many times, taking key and
		// value from the same entry so that index i pairs them.
		Object[] keys = new Object[ hash.size() ];
		Object[] values = new Object[ hash.size() ];

		Iterator entries = hash.entrySet().iterator();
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
		HashMap hash = (HashMap) value.getObject();
		if ( hash == null )
		{
			hash = new HashMap();
			value.setObject( hash );
		}

		Object[] keys = readArray( reader, "keys" );
		Object[] values = readArray( reader, "values" );
		// Pairs keys[i] with values[i]: keys [a, b] and values [1, 2] put a=1 and b=2, merged with
		// any entries the map already held.
		for ( int i=0; i<keys.length; i++ )
		{
			hash.put( keys[i], values[i] );
		}
	}
}
