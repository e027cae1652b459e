/*
 * Stands for an untyped value. On write it hands the value to the type of the value's actual
 * class. On read it uses a single attribute to choose between an array and plain text.
 */
package electric.xml.io;

import electric.util.Value;
import electric.xml.io.array.SOAP12ArrayType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * xsd:anyType, the type of Object: a value is written by the type of its runtime class, so
 * its element names that type in xsi:type. An element with no xsi:type reads as its text, or
 * as a SOAP 1.2 array when it names its members' type in soapenc:itemType.
 */
final class AnyType extends Type
{
	public boolean isStandard()
	{
		return true;
	}

	public Type getRuntimeType( Object object, Namespaces namespaces ) throws SchemaException
	{
		// The lookup goes by the object's class, so an Integer held as Object is written by the
		// type that Namespaces gives Integer.
		return namespaces.getTypeWithJavaClass( object.getClass() );
	}

	/**
	 * Reached only for a plain Object, which has no content.
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		if ( reader.getElement().getAttributeValue( ISchemaConstants.SOAP12_ENCODING, "itemType" ) != null )
		{
			// The array reader is built with this type's schema and name, and it fills value
			// itself.
			new SOAP12ArrayType( getSchema(), getName() ).readObject( reader, value );
			return;
		}
		// Without xsi:type or itemType, the content always comes back as a String, even when it
		// looks numeric.
		value.setObject( reader.readText() );
	}
}
