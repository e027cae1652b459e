package electric.xml.io.complex;

import electric.xml.io.IReader;

import java.io.IOException;

/*************************************************************************
* IFactory
*
* Creates the instance a ComplexType reads into
*************************************************************************/

public interface IFactory
{
	/*************************************************************************
	* newInstance
	*
	* @param IReader - the reader of the element being read
	*************************************************************************/

	Object newInstance( IReader reader ) throws IOException;
}
