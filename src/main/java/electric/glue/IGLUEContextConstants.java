package electric.glue;

/**
 * Context keys. The implementing classes spell their keys as literals.
 */
public interface IGLUEContextConstants
{
}
