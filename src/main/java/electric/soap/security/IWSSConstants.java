package electric.soap.security;

/**
 * WS-Security constants. The implementing classes use none yet.
 */
public interface IWSSConstants
{
}
