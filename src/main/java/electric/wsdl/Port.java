package electric.wsdl;

import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.net.MalformedURLException;

/**
 * <code>Port</code> The <code>Port</code> class respresents a WSDL port. A
 * WSDL 1.1 port can have only one binding and one service location.
 */
public class Port implements IWSDLConstants
{
  protected Service service;
  protected String  name;
  protected Binding binding;
  /**
   * Null after parsing a <port> element until setEndpoint is called.
   */
  protected XURL    endpoint;

  /**
   * Both the name and binding attributes are required. The binding QName is resolved against this
   * element's namespace declarations and looked up in the owning WSDL.
   */
  public Port( Service service, Element portElement ) throws WSDLException, SchemaException
  {
    this.service = service;

    name = portElement.getAttributeValue( "name" );
    if ( name == null )
      throw new WSDLException( "<port> is missing name attribute" );

    String bindingName = portElement.getAttributeValue( "binding" );
    if ( bindingName == null )
      throw new WSDLException( "<port> is missing binding attribute" );

    binding = service.getWSDL().getBinding( portElement.getQName( bindingName ) );
  }

  public Port( Service service, Binding binding, String name, XURL endpoint )
  {
    this.service = service;
    this.binding = binding;
    this.name = name;
    this.endpoint = endpoint;
  }

  public String toString()
  {
    return "Port( " + name + " )";
  }

  public String getName()
  {
    return name;
  }

  public Service getService()
  {
    return service;
  }

  public Binding getBinding()
  {
    return binding;
  }

  /**
   * getEndpoint
   * 
   * @return The endpoint (service location) for this port.
   */
  public XURL getEndpoint()
  {
    return endpoint;
  }

  /**
   * setEndpoint
   * 
   * @param endpoint
   *          The URL of the endpoint (service location) for this port.
   */
  public void setEndpoint( XURL endpoint )
  {
    this.endpoint = endpoint;
  }

  /**
   * setEndpoint
   * 
   * @param url
   *          The URL of the endpoint (service location) for this port.
   */
  public void setEndpoint( String url ) throws MalformedURLException
  {
    // If the URL is malformed, the exception propagates and the previous endpoint stays in place.
    this.endpoint = new XURL( url );
  }

  /**
   * Writes only the name and the binding, as a prefixed QName in the binding's namespace. The
   * endpoint is not written here, and the new element is returned to the caller.
   */
  public Element writeWSDL( Element definitionsElement )
  {
    String wsdlPrefix = definitionsElement.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
    Element portElement = definitionsElement.addElement( wsdlPrefix, "port" );
    portElement.setAttribute( "name", name );
    portElement.setAttribute( "binding", portElement.getPrefixedQName( binding.getNamespace(), binding.getName() ) );

    return portElement;
  }
}
