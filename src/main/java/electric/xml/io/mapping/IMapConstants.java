package electric.xml.io.mapping;

/**
 * Marks the types that read and write the mapping attributes (map:class, map:dominant,
 * map:factory) in the namespace SchemaProperties.getTmeMap().
 */
public interface IMapConstants
{
}
