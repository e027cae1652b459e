/*
 * Wraps the WSDL a service belongs to, so its ports can reach that WSDL's bindings.
 */
package electric.wsdl;

/**
 * <code>Service</code> A WSDL service, whose ports use the bindings of its WSDL.
 */
public class Service
{
  private WSDL wsdl;

  public Service( WSDL wsdl )
  {
    this.wsdl = wsdl;
  }

  public WSDL getWSDL()
  {
    return wsdl;
  }
}
