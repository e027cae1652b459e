/*
 * Maps a HashSet to XML as a single "elements" object array, written in the set's iteration order,
 * which HashSet does not fix. Reading adds each array item to the set held by the value, or to a
 * new set stored there when the value holds none.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashSet;

public class HashSetType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "HashSet" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element elements = sequence.addElement( prefix, "element" );
	  elements.setAttribute( "name", "elements" );
    elements.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elements ));
    }
	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    HashSet hashSet = (HashSet)object;
    writeArray( writer, "elements", hashSet.toArray() );
    }
	
  public void readObject( IReader reader, Value value ) throws IOException
    {
    HashSet hashSet = (HashSet)value.getObject();
    if ( hashSet == null )
      {
      hashSet = new HashSet();
      value.setObject( hashSet );
      }
    
    // add ignores items already present, so duplicates in the input, or items the set already
    // held, collapse to a single entry. An absent child yields an empty array and adds nothing.
    Object elements[] = readArray( reader, "elements" );
    for ( int i=0; i<elements.length; i++ )
       hashSet.add( elements[i] );		
    }
}
