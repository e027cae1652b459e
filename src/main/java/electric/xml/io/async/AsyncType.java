/*
 * Declares a type whose writeObject emits nothing and whose readObject leaves the passed Value
 * untouched, so no data crosses in either direction.
 */
package electric.xml.io.async;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

public class AsyncType extends Type
{

    public void writeObject( IWriter writer, Object object ) throws IOException 
    {
    }
    

    public void readObject( IReader reader, Value value ) throws IOException 
    {
    }

}
