/*
 * Checked exception that carries only a message, thrown while reading or resolving WSDL elements.
 */
package electric.wsdl;

/**
 * <code>WSDLException</code> is thrown when a WSDL element lacks what it needs, or a Java method
 * cannot be described in WSDL.
 */
public class WSDLException extends Exception
{
  public WSDLException( String message )
  {
    super( message );
  }
}
