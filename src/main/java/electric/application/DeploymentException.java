/*
 * Checked exception carrying only a message about a failed deployment operation.
 */
package electric.application;

/**
 * Thrown when an application cannot carry out a deployment operation.
 */
public class DeploymentException extends Exception
  {

  public DeploymentException( String message )
    {
    super( message );
    }
  }
