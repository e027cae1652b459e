package electric.glue;

/**
 * Configuration constants. The implementing classes spell their file names as literals.
 */
public interface IGLUEConfigConstants
{
}
