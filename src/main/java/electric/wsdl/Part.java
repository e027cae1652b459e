/*
 * Names one message part and points at either a schema Type or a top-level SchemaElement. The
 * constructor used decides which getter is non-null, and MessageDecl relies on that to pick the
 * part's namespace.
 */
package electric.wsdl;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;

/**
 * <code>Part</code> A part of a WSDL message, described either by a type (rpc style) or by a
 * top-level element (document style).
 */
public class Part
{
  private String        name;
  /**
   * Exactly one of type and element is set, depending on the constructor chosen.
   */
  private Type          type;
  private SchemaElement element;

  public Part( String name, Type type, String documentation )
  {
    this.name = name;
    this.type = type;
  }

  public Part( String name, SchemaElement element, String documentation )
  {
    this.name = name;
    this.element = element;
  }

  public String getName()
  {
    return name;
  }

  /**
   * Null for a part described by an element.
   */
  public Type getType()
  {
    return type;
  }

  /**
   * Null for a part described by a type.
   */
  public SchemaElement getElement()
  {
    return element;
  }
}
