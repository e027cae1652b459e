/*
 * Reads the factory class name from the element once. On the first newInstance it creates that
 * factory, then hands it this call and every later one.
 */
package electric.xml.io.complex.factories;

import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

/*************************************************************************
* CustomFactory
*
* Creates instances through the class named by the map:factory attribute
* of a complexType; that class implements IFactory and has a no-argument
* constructor
*************************************************************************/

public class CustomFactory implements IFactory
{
	/*************************************************************************
	* CustomFactory
	*************************************************************************/

	public CustomFactory( ComplexType complexType, Element element )
	{
		// Null when the attribute is absent; Class.forName then throws, and the first newInstance
		// fails with IOException.
		factoryClassName = element.getAttributeValue( SchemaProperties.getTmeMap(), "factory" );
	}

	/*************************************************************************
	* newInstance
	*
	* The factory class is loaded on first use
	*************************************************************************/

	public synchronized Object newInstance( IReader reader ) throws IOException
	{
		// After a failure factory stays null, so each call retries and fails again. The lock keeps
		// two threads from making two factories, and it also covers the delegated call.
		if ( factory == null )
		{
			try
			{
				// A class that is not an IFactory fails the cast and is reported the same way.
				factory = (IFactory) Class.forName( factoryClassName ).getDeclaredConstructor( new Class[ 0 ] ).newInstance( new Object[ 0 ] );
			}
			catch ( Exception exception )
			{
				throw new IOException( "could not create factory " + factoryClassName + ": " + exception );
			}
		}

		return factory.newInstance( reader );
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private String factoryClassName;
	private IFactory factory;
}
