/*
 * Converts a Hashtable to and from XML as two parallel object arrays, "keys" and "values",
 * described in the schema as complex type SunHashtable. writeObject fills both arrays from the
 * table's key and element enumerations, and readObject puts each keys[i] with values[i] back into
 * the table held by value, or into a new one.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.Hashtable;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;

public class HashtableType extends CollectionType
{	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
		
		String xsd = getXSDPrefix( schema );
		
		Element complexTypeE = schema.addElement( xsd, "complexType" );
		complexTypeE.setAttribute( "name", "SunHashtable" );
		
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
		Hashtable hash = (Hashtable) object;
		Object[] keys = new Object[ hash.size() ];
		Object[] values = new Object[ hash.size() ];

		// Both enumerations advance together in one loop of size() steps, so the i-th key and the
		// i-th value land at the same index, which readObject relies on to pair them.
		Enumeration ekeys = hash.keys();
		Enumeration evalues = hash.elements();
		for ( int i=0; i<keys.length; i++ )
		{
			keys[i] = ekeys.nextElement();
			values[i] = evalues.nextElement();
		}

		writeArray( writer, "keys", keys );
		writeArray( writer, "values", values );
	}

	public void readObject( IReader reader, Value value )
		throws IOException
	{
		Hashtable hash = (Hashtable) value.getObject();
		if ( hash == null )
		{
			hash = new Hashtable();
			value.setObject( hash );
		}

		Object[] keys = readArray( reader, "keys" );
		Object[] values = readArray( reader, "values" );
		// For keys [a, b] and values [1, 2] this puts a=1 and b=2, added to any entries already
		// present.
		for ( int i=0; i<keys.length; i++ )
		{
			hash.put( keys[i], values[i] );
		}
	}
}
