/*
 * Maps a Vector to a flat run of "item" elements and declares it as XSD complexType "vector".
 * elements() enumerates by index, so items are written in order from index 0 upward. readObject
 * appends them in document order to a Vector taken from or stored into the Value.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class VectorType extends Type
{


    public VectorType()
    {
        setInhibit( true );
    }

    
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "vector" );
        Element sequence = complexType.addElement( prefix, "sequence" );
        Element element = sequence.addElement( prefix, "element" );
        element.setAttribute( "name", "item" );
        element.setAttribute( "minOccurs", "0" );
        element.setAttribute( "maxOccurs", "unbounded" );
        // Items are declared with the Object schema type.
        element.setAttribute( "type", getName( element, Object.class ) );
    }


    public void writeObject( IWriter writer, Object obj ) throws IOException 
    {
        // The cast throws ClassCastException for any object that is not a Vector.
        Vector vector = (Vector)obj;
        Enumeration e = vector.elements();
        while (e.hasMoreElements()) {
          Object nextObj = e.nextElement();
          writer.writeObject( "item", nextObj);
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        Vector vector = (Vector)value.getObject();
        // The readers are fetched before the null check so a new Vector can be sized to the item
        // count. For example, five items give an initial capacity of 5, so the vector needs no
        // growth while they are added.
        IReader[] childReaders = reader.getReaders("item");
        if (vector == null) {
            vector = new Vector(childReaders.length);
            // An existing Vector in the Value is appended to rather than cleared.
            value.setObject(vector);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            Object obj = childReaders[i].readObject();
            vector.addElement( obj );
        }
    }
    

}
