/*
 * Maps an ArrayList to and from XML as a flat run of "item" elements, one per list element, and
 * describes that shape as an XSD complexType named "arraylist". writeObject emits the items in
 * list order, and readObject appends them back in document order, so the order survives a round
 * trip. The constructor turns on setInhibit before either path is used.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class ArrayListType extends Type
{


    public ArrayListType()
    {
        setInhibit( true );
    }

    
    /**
     * Builds complexType, then sequence, then an "item" element under parent. minOccurs 0 lets an
     * empty list validate, and maxOccurs unbounded allows any length.
     */
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "arraylist" );
        Element sequence = complexType.addElement( prefix, "sequence" );
        Element element = sequence.addElement( prefix, "element" );
        element.setAttribute( "name", "item" );
        element.setAttribute( "minOccurs", "0" );
        element.setAttribute( "maxOccurs", "unbounded" );
        // Items are declared with the schema type name of Object.
        element.setAttribute( "type", getName( element, Object.class ) );
    }


    public void writeObject( IWriter writer, Object obj ) throws IOException 
    {
        // The cast throws ClassCastException for any object that is not an ArrayList.
        ArrayList list = (ArrayList)obj;
        Iterator it = list.iterator();
        while (it.hasNext()) {
          Object next = it.next();
          writer.writeObject( "item", next);
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        IReader[] childReaders = reader.getReaders("item");

        // A list already held by the Value is appended to, not cleared. With zero items and no
        // list, a new empty list is still stored.
        ArrayList list = (ArrayList)value.getObject();
        if (list == null) {
            list = new ArrayList();
            value.setObject(list);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            Object obj = childReaders[i].readObject();
            list.add( obj );
        }
    }
    
}
