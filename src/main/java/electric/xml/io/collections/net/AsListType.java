/*
 * Handles any List through the List interface alone, writing it as one "elements" object array and
 * reading that array back. Unlike the sibling types, it does not create a mutable list when the
 * value is empty: it wraps the read array with Arrays.asList instead.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AsListType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
    String prefix = Type.getXSDPrefix( element ); 
    Element complexType = element.addElement( prefix, "complexType" );
    complexType.setAttribute( "name", "AsList" );
    Element sequence = complexType.addElement( prefix, "sequence" );
    Element elements = sequence.addElement( prefix, "element" );
    elements.setAttribute( "name", "elements" );
    elements.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elements ));
    }
	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    List list = (List)object;
    writeArray( writer, "elements", list.toArray() );
    }
        
  public void readObject( IReader reader, Value value ) throws IOException
    {
    List list = (List)value.getObject();

    Object elements[] = readArray( reader, "elements" );
    // An existing list in the value gets the read items appended at its end, in array order.
    if ( list != null )
      {
      for ( int i=0; i<elements.length; i++ )
         list.add( elements[i] );
      }
    else
      value.setObject( Arrays.asList(elements) );
    }
}
