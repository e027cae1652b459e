/*
 * Carries only a message; no cause or input position is kept.
 */
package electric.xml;

/**
 * ParseException is thrown when bytes given to a Document are not well-formed XML.
 */
public class ParseException extends Exception
{
	public ParseException( String message )
	{
		super( message );
	}
}
