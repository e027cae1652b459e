package electric.soap;

/**
 * SOAP constants. The implementing classes spell the envelope and encoding namespaces as literals.
 */
public interface ISOAPConstants
{
}
