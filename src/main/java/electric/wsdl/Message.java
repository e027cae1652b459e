/*
 * Bundles a message's namespace, name and parts array, which is kept as given. MessageDecl reads
 * these parts when it lists imports and when it writes references to the message.
 */
package electric.wsdl;

/**
 * <code>Message</code> A WSDL message: a named list of parts in a namespace. Added to its WSDL,
 * it is kept by the WSDL's Namespaces under its namespace and name.
 */
public class Message
{
  private String namespace;
  private String name;
  private Part[] parts;

  public Message( WSDL wsdl, String namespace, String name, Part[] parts )
  {
    this.namespace = namespace;
    this.name = name;
    this.parts = parts;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getName()
  {
    return name;
  }

  public Part[] getParts()
  {
    return parts;
  }

  /**
   * Returns the first part with the name, or null.
   */
  public Part getPart( String name )
  {
    // Scans in array order, so when names repeat the earliest part wins.
    for ( int i = 0; i < parts.length; i++ )
      if ( parts[ i ].getName().equals( name ) )
        return parts[ i ];

    return null;
  }
}
