/*
 * A checked exception carrying only a message.
 */
package electric.registry;

/**
 * Thrown when the registry cannot carry out an operation.
 */
public class RegistryException extends Exception
  {

  public RegistryException( String message )
    {
    super( message );
    }
  }
