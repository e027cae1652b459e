/*
 * Creates a new instance by reflection on every call, looking up the class and its constructor
 * each time.
 */
package electric.xml.io.complex.factories;

import electric.xml.io.IReader;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.IFactory;

import java.io.IOException;

/*************************************************************************
* DefaultFactory
*
* Creates an instance of the complex type's Java class with its
* no-argument constructor
*************************************************************************/

public class DefaultFactory implements IFactory
{
	/*************************************************************************
	* DefaultFactory
	*************************************************************************/

	public DefaultFactory( ComplexType complexType )
	{
		this.complexType = complexType;
	}

	/*************************************************************************
	* newInstance
	*
	* The class is resolved here, as a shell type has none when created
	*************************************************************************/

	public Object newInstance( IReader reader ) throws IOException
	{
		// Asked on each call, so a class set on the type after this factory was made is the one
		// used.
		Class javaClass = complexType.getJavaClass();
		try
		{
			// getDeclaredConstructor also finds a non-public constructor, but calling one that is
			// not accessible throws.
			return javaClass.getDeclaredConstructor( new Class[ 0 ] ).newInstance( new Object[ 0 ] );
		}
		catch ( Exception exception )
		{
			// A missing or throwing constructor, an abstract class or a null class all end here as
			// IOException.
			throw new IOException( "could not create an instance of " + javaClass + ": " + exception );
		}
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private ComplexType complexType;
}
