package electric.soap.security.tokens;

/**
 * A security token that a signature may refer to.
 */
public class SecurityToken
{
}
