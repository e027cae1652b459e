/*
 * Maps a Vector to XML as one "elements" object array and back. Writing copies the elements into
 * an array sized to the vector. Reading appends each item of the read array, in order, to the
 * vector held by the value, or to a new vector it stores there.
 */
package electric.xml.io.collections.net;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

public class VectorType extends CollectionType
{

  public void writeSchema( Element element ) throws SchemaException
    {
    Type objectArrayType = getType( OBJECT_ARRAY_CLASS );
      
	  String prefix = Type.getXSDPrefix( element ); 
	  Element complexType = element.addElement( prefix, "complexType" );
	  complexType.setAttribute( "name", "Vector" );
	  Element sequence = complexType.addElement( prefix, "sequence" );
	  Element elements = sequence.addElement( prefix, "element" );
	  elements.setAttribute( "name", "elements" );
    elements.setAttribute( "type", Type.getName( objectArrayType.getNamespace(), objectArrayType.getName(), elements ));
    }
	
  public void writeObject( IWriter writer, Object object ) throws IOException
    {
    Vector vector = (Vector)object;
    // copyInto needs an array at least as long as the vector. Sizing the array from size() just
    // before the copy meets that: for example, 3 elements fill indices 0 to 2.
    Object array[] = new Object[vector.size()];
    vector.copyInto( array );

    writeArray( writer, "elements", array );
    }
	
  public void readObject( IReader reader, Value value ) throws IOException
    {
    Vector vector = (Vector)value.getObject();
    if ( vector == null )
      {
      vector = new Vector();
      value.setObject( vector );
      }
    
    Object elements[] = readArray( reader, "elements" );
    for ( int i=0; i<elements.length; i++ )
       vector.addElement( elements[i] );		
    }
}
