/*
 * Converts a HashMap to XML as one "item" element per entry, each holding a "key" child and then a
 * "value" child. It also writes an XSD complexType "hashmap" that declares that nesting.
 * writeObject walks entrySet, and readObject rebuilds the map by reading key and value from each
 * item and putting the pair. Output order follows HashMap iteration order, which is unspecified,
 * so two equal maps may serialize with their items in different orders.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HashMapType extends Type
{


    public HashMapType()
    {
        setInhibit( true );
    }

    
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "hashmap" );
        Element sequence = complexType.addElement( prefix, "sequence" );
        Element element = sequence.addElement( prefix, "element" );
        element.setAttribute( "name", "item" );
        element.setAttribute( "minOccurs", "0" );
        element.setAttribute( "maxOccurs", "unbounded" );

        // The item element gets an inline anonymous complexType, whose sequence fixes key before
        // value.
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
        HashMap map = (HashMap)obj;
        Set set = map.entrySet();
        for (Iterator it=set.iterator(); it.hasNext(); ) 
        {
            Map.Entry entry = (Map.Entry)it.next();
            // Each entry gets its own child writer, so its key and value are nested inside that
            // item element rather than written beside it.
            IWriter itemWriter = writer.writeElement( "item" );
            itemWriter.writeObject( "key", entry.getKey() );
            itemWriter.writeObject( "value", entry.getValue() );
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        IReader[] childReaders = reader.getReaders("item");

        // A map already held by the Value is added to, not cleared. With zero items and no map, an
        // empty map is still stored.
        HashMap map = (HashMap)value.getObject();
        if (map == null) {
            map = new HashMap();
            value.setObject(map);
        }

        for (int i=0; i<childReaders.length; i++)
        {
            IReader childReader = childReaders[i];
            Object key = childReader.readObject("key");
            Object itemValue = childReader.readObject("value");
            // A key that repeats across items keeps only the last value read. For example, items
            // (a,1) then (a,2) yield {a=2}.
            map.put( key, itemValue );
        }
    }
}
