/*
 * Maps a LinkedList to XML as a flat sequence of "item" elements and declares it as XSD
 * complexType "linkedlist". writeObject emits the elements in list order, and readObject appends
 * them in document order, so order is preserved across a round trip. The constructor turns on
 * setInhibit, as the other collection mappings do.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

public class LinkedListType extends Type
{


    public LinkedListType()
    {
        setInhibit( true );
    }

    
    /**
     * The item element allows zero to unbounded occurrences, so both an empty list and a list of
     * any length validate.
     */
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "linkedlist" );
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
        // The cast throws ClassCastException for any object that is not a LinkedList.
        LinkedList list = (LinkedList)obj;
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
        LinkedList list = (LinkedList)value.getObject();
        if (list == null) {
            list = new LinkedList();
            value.setObject(list);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            Object obj = childReaders[i].readObject();
            list.add( obj );
        }
    }
    
}
