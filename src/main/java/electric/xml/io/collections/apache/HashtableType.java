/*
 * Writes a Hashtable as "item" elements, each with a "key" child and then a "value" child, and
 * declares an XSD complexType named "Map" for it (capitalized, unlike the sibling type names).
 * Unlike the HashMap mapping, writeObject enumerates the keys and looks up each value with get.
 * readObject gathers all item readers first, then puts each key and value pair into a table taken
 * from or stored into the Value.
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
import java.util.Hashtable;

public class HashtableType extends Type
{


    public HashtableType()
    {
        setInhibit( true );
    }

    
    public void writeSchema( Element parent ) throws SchemaException
    {
        String prefix = getXSDPrefix( parent );

        Element complexType = parent.addElement( prefix, "complexType" );
        complexType.setAttribute( "name", "Map" );

        
        Element sequence = complexType.addElement( prefix, "sequence" );
        Element item = sequence.addElement( prefix, "element" );
        item.setAttribute( "name", "item" );
        item.setAttribute( "minOccurs", "0" );
        item.setAttribute( "maxOccurs", "unbounded" );

        // each item is an anonymous complex type holding a key and a value
        Element entryComplexType = item.addElement( prefix, "complexType" );
        Element entrySequence = entryComplexType.addElement( prefix, "sequence" );
        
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
        Hashtable hashtable = (Hashtable)obj;
        // Hashtable key enumeration order is unspecified, so the item order in the output may
        // differ from insertion order.
        Enumeration keys = hashtable.keys();
        for (; keys.hasMoreElements(); )
        {
            Object key = keys.nextElement();
            Object value   = hashtable.get( key );

            IWriter itemWriter = writer.writeElement( "item" );
            itemWriter.writeObject( "key", key );
            itemWriter.writeObject( "value", value );
        }
    }


    public void readObject( IReader reader, Value value ) throws IOException 
    {
        IReader[] itemReaders = reader.getReaders("item");

        // A table already in the Value gains entries rather than being reset. With no items, an
        // empty table is still stored.
        Hashtable hashtable = (Hashtable)value.getObject();
        if (hashtable == null)
        {
            hashtable = new Hashtable();
            value.setObject( hashtable );
        }

        for (int i=0; i<itemReaders.length; i++)
        {
            IReader itemReader = itemReaders[i];
            Object key   = itemReader.readObject( "key" );
            Object itemValue = itemReader.readObject( "value" );
            // Hashtable.put throws NullPointerException for a null key or value. An item that
            // reads back as null therefore stops the loop, and entries put before it stay in the
            // table. Repeated keys keep the last value.
            hashtable.put( key, itemValue );
        }
    }
}
