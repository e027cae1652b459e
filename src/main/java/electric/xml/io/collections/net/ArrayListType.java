/*
 * Maps an ArrayList to XML as a complex type with one "elements" child of the shared object-array
 * type, and back again. Writing flattens the list with toArray and passes the array to the
 * inherited writeArray. Reading gets the array back through readArray and appends its items in
 * order. The schema, the writer and the reader all use the same "elements" name, so they must
 * change together.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.ArrayList;

public class ArrayListType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "ArrayList" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element elements = sequence.addElement( prefix, "element" );
	  elements.setAttribute( "name", "elements" );
    elements.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elements ));
    }
	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    ArrayList arrayList = (ArrayList)object;
    writeArray( writer, "elements", arrayList.toArray() );
    }
	
  public void readObject( IReader reader, Value value ) throws IOException
    {
    // If the value already holds a list, the read items are appended after its existing entries.
    // Otherwise a new list is stored in the value first, so the caller sees it even when nothing
    // is read.
    ArrayList arrayList = (ArrayList)value.getObject();
    if ( arrayList == null )
      {
      arrayList = new ArrayList();
      value.setObject( arrayList );
      }
    
    Object elements[] = readArray( reader, "elements" );
    for ( int i=0; i<elements.length; i++ )
       arrayList.add( elements[i] );		
    }
}
