/*
 * Serializes a TreeSet as flat "item" elements and declares it as XSD complexType "treeset".
 * Iteration writes the elements in ascending order under the set's ordering. Reading adds each
 * item to a set taken from or stored into the Value, which sorts the items again on insertion.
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
import java.util.TreeSet;

public class TreeSetType extends Type
{


    public TreeSetType()
    {
        setInhibit( true );
    }

    
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "treeset" );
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
        // The cast throws ClassCastException for any object that is not a TreeSet.
        TreeSet tset = (TreeSet)obj;
        Iterator it = tset.iterator();
        while (it.hasNext()) {
          Object next = it.next();
          writer.writeObject( "item", next);
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        IReader[] childReaders = reader.getReaders("item");

        // A new set uses natural ordering, so each item read must be Comparable with the rest. An
        // existing set keeps its comparator and contents.
        TreeSet tset = (TreeSet)value.getObject();
        if (tset == null) {
            tset = new TreeSet();
            value.setObject(tset);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            Object obj = childReaders[i].readObject();
            // Items that compare equal to one already present are dropped, so c, a, c read back as
            // the set [a, c].
            tset.add( obj );
        }
    }
    
}
