/*
 * Maps a HashMap to XML as two parallel Object arrays, "keys" and "values", where index i of one
 * matches index i of the other. writeObject splits the entries into those arrays in one pass, and
 * readObject reads both arrays and puts each pair back. The schema declares the two fields in the
 * same order that writeObject emits them.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HashMapType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "HashMap" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element keysElement = sequence.addElement( prefix, "element" );
    keysElement.setAttribute( "name", "keys" );
	  keysElement.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), keysElement ));
	  Element valuesElement = sequence.addElement( prefix, "element" );
	  valuesElement.setAttribute( "name", "values" );
	  valuesElement.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), valuesElement ));
    }

	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    HashMap hashMap = (HashMap)object;

    Object keys[] = new Object[hashMap.size()];
    Object values[] = new Object[keys.length];
    // Walking entrySet once keeps each key beside its own value. The loop runs exactly size()
    // times, so next() is never called past the end.
    Iterator i = hashMap.entrySet().iterator();
    for ( int j=0; j<keys.length; j++ )
      {
      Map.Entry entry = (Map.Entry)i.next();
      keys[j] = entry.getKey();
      values[j] = entry.getValue();
      }
    writeArray( writer, "keys", keys );
    writeArray( writer, "values", values );
    }
       
  public void readObject( IReader reader, Value value ) throws IOException
    {
    // An existing map in the value is filled in place. A key that is already present, or repeated
    // in the input, ends up with the last value put.
    HashMap hashMap = (HashMap)value.getObject();
    if ( hashMap == null )
      {
      hashMap = new HashMap();
      value.setObject( hashMap );
      }
    
    Object keys[] = readArray( reader, "keys" );
    Object values[] = readArray( reader, "values" );
    // The loop runs over keys only, so values must be at least as long. For example, keys [a,b]
    // with values [1,2] gives {a=1, b=2}.
    for ( int i=0; i<keys.length; i++ )
       hashMap.put( keys[i], values[i] );		
    }
  }
