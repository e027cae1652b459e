/*
 * A checked exception for a missing or wrong security configuration.
 */
package electric.soap.security;

/**
 * A security configuration is missing or wrong, for example an unknown signature spec id.
 */
public class WSSConfigException extends Exception
{
	public WSSConfigException( String message )
	{
		super( message );
	}
}
