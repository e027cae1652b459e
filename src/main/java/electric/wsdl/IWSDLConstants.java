package electric.wsdl;

/**
 * <code>IWSDLConstants</code> is implemented by the classes that read and write WSDL elements.
 */
public interface IWSDLConstants
{
}
