/*
 * Holds a binding's namespace and local name, which WSDL joins as namespace + ":" + name to index
 * it.
 */
package electric.wsdl;

/**
 * <code>Binding</code> A WSDL binding, known by its QName.
 */
public class Binding
{
  private String namespace;
  private String name;

  public Binding( String namespace, String name )
  {
    this.namespace = namespace;
    this.name = name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getName()
  {
    return name;
  }
}
