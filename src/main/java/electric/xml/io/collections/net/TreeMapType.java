/*
 * Maps a TreeMap to XML as parallel "keys" and "values" object arrays joined by index. writeObject
 * fills them in one pass over entrySet, so keys come out in the map's sorted order. readObject
 * puts each pair back into the map held by the value, or into a new one stored there.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TreeMapType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "TreeMap" );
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
    TreeMap treeMap = (TreeMap)object;

    // Both arrays are sized from size(), and the loop calls next() exactly that many times, so
    // neither the arrays nor the iterator overrun.
    Object keys[] = new Object[treeMap.size()];
    Object values[] = new Object[keys.length];
    Iterator i = treeMap.entrySet().iterator();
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
    TreeMap treeMap = (TreeMap)value.getObject();
    if ( treeMap == null )
      {
      // A new TreeMap uses natural ordering, so read keys must be mutually Comparable or put
      // throws ClassCastException. Any comparator the written map used is not carried in the XML.
      treeMap = new TreeMap();
      value.setObject( treeMap );
      }
    
    Object keys[] = readArray( reader, "keys" );
    Object values[] = readArray( reader, "values" );
    // Each key takes the value at its own index, so values must be at least as long as keys. A
    // repeated key keeps the last value put.
    for ( int i=0; i<keys.length; i++ )
       treeMap.put( keys[i], values[i] );		
    }
  }
