package electric.util.classloader.filters;

/**
 * A filter on the classes a tracking class loader defines. None is defined yet.
 */
public interface IClassFilter
{
}
