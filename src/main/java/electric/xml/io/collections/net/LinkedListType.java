/*
 * Maps a LinkedList to XML as one "elements" object array, written in list order via toArray and
 * read back through the inherited readArray. Reading appends each item at the tail, which keeps
 * the written order, into the list held by the value or a new one stored there.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.LinkedList;

public class LinkedListType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "LinkedList" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element elements = sequence.addElement( prefix, "element" );
	  elements.setAttribute( "name", "elements" );
    elements.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elements ));
  }
	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    LinkedList linkedList = (LinkedList)object;
    writeArray( writer, "elements", linkedList.toArray() );
    }
	
  public void readObject( IReader reader, Value value ) throws IOException
    {
    LinkedList linkedList = (LinkedList)value.getObject();
    if ( linkedList == null )
      {
      linkedList = new LinkedList();
      value.setObject( linkedList );
      }
    
    // When the "elements" child is absent, readArray gives an empty array, so the list is left as
    // it was, or empty if it was just created.
    Object elements[] = readArray( reader, "elements" );
    for ( int i=0; i<elements.length; i++ )
       linkedList.add( elements[i] );		
    }
}
