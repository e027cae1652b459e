/*
 * Maps a Hashtable to XML as parallel "keys" and "values" object arrays matched by index.
 * writeObject fills both arrays from two separate enumerations. readObject puts each key, together
 * with the value at the same index, into the table held by the value, or into a new table it
 * stores there.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class HashtableType extends CollectionType
{
  public void writeSchema( Element element ) throws SchemaException
    {
    Type schemaType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "Hashtable" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element keysElement = sequence.addElement( prefix, "element" );
    keysElement.setAttribute( "name", "keys" );
	  keysElement.setAttribute( "type", Type.getName( schemaType.getNamespace(), schemaType.getName(), keysElement ));
	  Element valuesElement = sequence.addElement( prefix, "element" );
	  valuesElement.setAttribute( "name", "values" );
	  valuesElement.setAttribute( "type", Type.getName( schemaType.getNamespace(), schemaType.getName(), valuesElement ));
    }

  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    Hashtable hashtable = (Hashtable)object;
    Object keys[] = new Object[hashtable.size()];
    Object values[] = new Object[keys.length];
    // Pairing relies on keys() and elements() visiting the table in the same order. Nothing else
    // here ties the n-th key to the n-th value.
    Enumeration keyEnumeration = hashtable.keys();
    Enumeration valuesEnumeration = hashtable.elements();
    for ( int j=0; j<keys.length; j++ )
      {
      keys[j] = keyEnumeration.nextElement();
      values[j] = valuesEnumeration.nextElement();
      }
    writeArray( writer, "keys", keys );
    writeArray( writer, "values", values );
    }
       
  public void readObject( IReader reader, Value value ) throws IOException
    {
    // The table is filled in place, so entries it already holds stay unless a read key replaces
    // them.
    Hashtable hashtable = (Hashtable)value.getObject();
    if ( hashtable == null )
      {
      hashtable = new Hashtable();
      value.setObject( hashtable );
      }
    
    Object keys[] = readArray( reader, "keys" );
    Object values[] = readArray( reader, "values" );
    for ( int i=0; i<keys.length; i++ )
      hashtable.put( keys[i], values[i] );		
  }
}
