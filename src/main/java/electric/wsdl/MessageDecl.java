/*
 * Ties an operation's input, output or fault to a Message. The declaration is built directly, read
 * from an element whose message attribute is resolved through the WSDL's Namespaces, or taken as
 * the shared VOID. Reading requires the message to have been added to the WSDL beforehand, or a
 * WSDLException follows. Writing emits one child element that refers back to the message by a
 * prefixed name, declaring the prefix on that child when none is in scope.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.schema.SchemaException;

import java.util.Vector;

/**
 * <code>MessageDecl</code> The use of a message in an operation: its &lt;input&gt;,
 * &lt;output&gt; or &lt;fault&gt;.
 */
public class MessageDecl
{
  /**
   * The declaration of no message: a message without parts that writes nothing.
   */
  private static final MessageDecl VOID = new MessageDecl( new Message( null, null, null, new Part[ 0 ] ), null, null );

  private Message message;
  private String  name;
  private String  kind;

  /**
   * @param kind "input", "output" or "fault", the name of the element written
   */
  public MessageDecl( Message message, String name, String kind )
  {
    this.message = message;
    this.name = name;
    this.kind = kind;
  }

  /**
   * Reads the child of an &lt;operation&gt;. Its message attribute names a message already added to
   * the operation's WSDL.
   */
  public MessageDecl( Operation operation, Element element, String kind ) throws WSDLException, SchemaException
  {
    this.kind = kind;
    name = element.getAttributeValue( "name" );

    String messageName = element.getAttributeValue( "message" );
    if ( messageName == null )
      throw new WSDLException( "<" + kind + "> is missing message attribute" );

    // getQName yields namespace + ":" + local, and the namespace may itself contain colons, so it
    // is split at the last one. For example, "urn:a:Req" gives namespace "urn:a" and name "Req",
    // and an unprefixed name without a default namespace gives ":Req", i.e. namespace "".
    String qname = element.getQName( messageName );
    int colon = qname.lastIndexOf( ':' );
    message = (Message) operation.getWSDL().getNamespaces().getItem( qname.substring( 0, colon ), qname.substring( colon + 1 ), Message.class );
    if ( message == null )
      throw new WSDLException( "message " + messageName + " of <" + kind + "> is not defined" );
  }

  public static MessageDecl getVoid()
  {
    return VOID;
  }

  public Message getMessage()
  {
    return message;
  }

  /**
   * Adds the namespaces of the types and elements of the message's parts, each once.
   */
  public void addDependencies( Vector imports )
  {
    Part[] parts = message.getParts();
    for ( int i = 0; i < parts.length; i++ )
    {
      // A part with a type contributes the type's namespace, and any other part its element's.
      // Null namespaces are skipped, and the contains check keeps the vector free of duplicates.
      String namespace = ( parts[ i ].getType() != null ) ? parts[ i ].getType().getNamespace() : parts[ i ].getElement().getNamespace();
      if ( namespace != null && !imports.contains( namespace ) )
        imports.addElement( namespace );
    }
  }

  /**
   * Writes &lt;kind name=".." message="prefix:name"/&gt; under the operation element, in its
   * namespace.
   */
  public void writeWSDL( Element operationElement )
  {
    // Compares identity with the shared instance, whose null kind and name could not form an
    // element.
    if ( this == VOID )
      return;

    Element element = operationElement.addElement( operationElement.getPrefix(), kind );
    element.setAttribute( "name", name );
    element.setAttribute( "message", element.getPrefixedQName( message.getNamespace(), message.getName() ) );
  }
}
