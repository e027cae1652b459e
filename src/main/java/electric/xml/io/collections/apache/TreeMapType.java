/*
 * Converts a TreeMap to "item" elements, each holding a "key" child and then a "value" child, and
 * declares them as XSD complexType "treemap". Because TreeMap's entrySet iterates in ascending key
 * order, items are written sorted by the map's ordering. Reading puts each key and value pair back
 * into a TreeMap taken from or stored into the Value, so the rebuilt map is sorted again whatever
 * order the document lists its items in.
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
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TreeMapType extends Type
{


    public TreeMapType()
    {
        setInhibit( true );
    }

    
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "treemap" );
        Element sequence = complexType.addElement( prefix, "sequence" );
        Element element = sequence.addElement( prefix, "element" );
        element.setAttribute( "name", "item" );
        element.setAttribute( "minOccurs", "0" );
        element.setAttribute( "maxOccurs", "unbounded" );

        // An anonymous complexType nested in the item element fixes key before value.
        Element complexElementType = element.addElement( prefix, "complexType" );
        Element entrySequence = complexElementType.addElement( prefix, "sequence" );
        
        Element keyElement = entrySequence.addElement( prefix, "element" );
        keyElement.setAttribute( "name", "key" );
        // Key and value are both declared with the Object schema type.
        keyElement.setAttribute( "type", getName( keyElement, Object.class ) );

        Element valueElement = entrySequence.addElement( prefix, "element" );
        valueElement.setAttribute( "name", "value" );
        valueElement.setAttribute( "type", getName( valueElement, Object.class ) );        
    }


    public void writeObject( IWriter writer, Object obj ) throws IOException 
    {
        // The cast throws ClassCastException for any object that is not a TreeMap.
        TreeMap map = (TreeMap)obj;
        Set set = map.entrySet();
        for (Iterator it=set.iterator(); it.hasNext(); ) 
        {
            Map.Entry entry = (Map.Entry)it.next();
            IWriter itemWriter = writer.writeElement( "item" );
            itemWriter.writeObject( "key", entry.getKey() );
            itemWriter.writeObject( "value", entry.getValue() );
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        IReader[] childReaders = reader.getReaders("item");

        // A new TreeMap uses natural ordering, so every key read must be Comparable with the
        // others. A reused map from the Value keeps its own comparator and existing entries.
        TreeMap map = (TreeMap)value.getObject();
        if (map == null) {
            map = new TreeMap();
            value.setObject(map);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            IReader childReader = childReaders[i];
            Object key = childReader.readObject("key");
            Object itemValue = childReader.readObject("value");
            // put throws ClassCastException for keys that cannot be compared under the map's
            // ordering. A repeated key keeps the last value, so (b,1) then (b,2) gives {b=2}.
            map.put( key, itemValue );
        }
    }
}
