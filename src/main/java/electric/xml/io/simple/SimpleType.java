package electric.xml.io.simple;

import electric.xml.io.Type;

/**
 * A type whose values are written as text.
 */

public abstract class SimpleType extends Type
{
  /**
   * The namespace of a type made without a schema.
   */
  private String namespace;

  public SimpleType()
  {
  }

  public SimpleType( String namespace, String name, Class javaClass )
  {
    this.namespace = namespace;
    this.name = name;
    setJavaClass( javaClass );
  }

  public String getNamespace()
  {
    // A type built with the three-argument constructor reports its own namespace until a schema is
    // set. After that it reports the namespace that the Type superclass gives.
    return schema == null ? namespace : super.getNamespace();
  }
}
