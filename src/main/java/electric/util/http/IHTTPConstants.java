package electric.util.http;

/**
 * HTTP constants. HTTPMessage spells its header names as literals.
 */
public interface IHTTPConstants
{
}
