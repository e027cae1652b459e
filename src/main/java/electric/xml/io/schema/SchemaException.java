/*
 * An IOException carrying only a message, so schema failures can pass through the IO read and
 * write paths unchanged.
 */
package electric.xml.io.schema;

import java.io.IOException;

/**
 * Thrown when a schema, or the mapping between a schema type and a Java class, cannot be
 * made. An IOException, so the read and write methods may pass it on.
 */
public class SchemaException extends IOException
{
	public SchemaException( String message )
	{
		super( message );
	}
}
