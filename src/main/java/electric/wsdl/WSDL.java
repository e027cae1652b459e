/*
 * Collects a WSDL document's definitions. Messages and schema elements go into one shared
 * Namespaces, and bindings go into a table keyed by QName string. Items must be added before
 * MessageDecl or getBinding resolve references to them. Java classes are mapped to schema types
 * through the same Namespaces.
 */
package electric.wsdl;

import electric.holder.Holders;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.util.Hashtable;

/**
 * <code>WSDL</code> A WSDL document: the Namespaces holding its schemas, elements and messages,
 * and its bindings by QName.
 */
public class WSDL
{
  private Namespaces namespaces;
  private Hashtable  bindings = new Hashtable();

  public WSDL()
  {
    namespaces = new Namespaces();
  }

  public Namespaces getNamespaces()
  {
    return namespaces;
  }

  /**
   * Returns the type of a Java class; for a holder class, the type of the value it holds.
   */
  public Type getTypeForJavaClass( Class type ) throws SchemaException
  {
    // For a holder class, the declared type of the field that Holders.getField returns is mapped
    // instead of the holder itself. A missing field becomes a SchemaException.
    if ( Holders.isHolder( type ) )
    {
      try
      {
        type = Holders.getField( type ).getType();
      }
      catch ( NoSuchFieldException exception )
      {
        throw new SchemaException( "holder " + type.getName() + " has no value field" );
      }
    }

    return namespaces.getTypeWithJavaClass( type );
  }

  public void add( Message message )
  {
    namespaces.addItem( message.getNamespace(), message.getName(), message );
  }

  /**
   * Adds a top-level element to the schema of its namespace.
   */
  public void add( SchemaElement element )
  {
    namespaces.addItem( element );
  }

  public void add( Binding binding )
  {
    // The key namespace + ":" + name has the same form that Element.getQName produces, so a
    // prefixed reference resolves directly. An equal key replaces the earlier binding.
    bindings.put( binding.getNamespace() + ":" + binding.getName(), binding );
  }

  /**
   * @param qname namespace + ":" + local name, as Element.getQName gives it
   */
  public Binding getBinding( String qname ) throws WSDLException, SchemaException
  {
    Binding binding = (Binding) bindings.get( qname );
    if ( binding == null )
      throw new WSDLException( "binding " + qname + " is not defined" );

    return binding;
  }
}
