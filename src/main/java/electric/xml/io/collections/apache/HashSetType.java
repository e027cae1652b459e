/*
 * Serializes a HashSet as a flat list of "item" elements and describes it as XSD complexType
 * "hashset", whose item element may occur from zero to unbounded times. The output order follows
 * HashSet iteration and is unspecified. Reading adds each item back into a set taken from or
 * stored into the Value.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class HashSetType extends Type
{


    public HashSetType()
    {
        setInhibit( true );
    }

    
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "hashset" );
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
        // The cast throws ClassCastException for any object that is not a HashSet.
        HashSet hset = (HashSet)obj;
        Iterator it = hset.iterator();
        while (it.hasNext()) {
          Object next = it.next();
          writer.writeObject( "item", next);
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        IReader[] childReaders = reader.getReaders("item");

        // An existing set in the Value is extended rather than replaced, and an empty set is
        // stored even when there are no items.
        HashSet hset = (HashSet)value.getObject();
        if (hset == null) {
            hset = new HashSet();
            value.setObject(hset);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            Object obj = childReaders[i].readObject();
            // An item equal to one already present is dropped by add, so items a, b, a read back
            // as a set of two.
            hset.add( obj );
        }
    }
}
