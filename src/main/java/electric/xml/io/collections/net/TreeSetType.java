/*
 * Maps a TreeSet to XML as one "elements" object array, written in the set's sorted order. It is
 * read back by adding each item to the set held by the value, which is created and stored first if
 * absent.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.TreeSet;

public class TreeSetType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "TreeSet" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element elements = sequence.addElement( prefix, "element" );
	  elements.setAttribute( "name", "elements" );
    elements.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elements ));
    }
	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    TreeSet treeSet = (TreeSet)object;
    // toArray returns the items in ascending order, so {3,1,2} is written as [1,2,3].
    writeArray( writer, "elements", treeSet.toArray() );
    }
	
  public void readObject( IReader reader, Value value ) throws IOException
    {
    TreeSet treeSet = (TreeSet)value.getObject();
    if ( treeSet == null )
      {
      // The new set uses natural ordering, so read items must be mutually Comparable or add throws
      // ClassCastException. Items that compare equal collapse into one entry.
      treeSet = new TreeSet();
      value.setObject( treeSet );
      }
    
    Object elements[] = readArray( reader, "elements" );
    for ( int i=0; i<elements.length; i++ )
       treeSet.add( elements[i] );		
    }
}
