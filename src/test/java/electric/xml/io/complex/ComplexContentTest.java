/*
 * Round-trips a subclass bean through the literal writer and reader and checks the schema written
 * for it. Sub's output must carry Base's fields first, then its own, and must read back as a Sub
 * even when Base is the declared type. The schema for Sub must be a complexContent extension of
 * Base. The other tests feed schema text through the shared helpers in ComplexTypeTest. They check
 * that an extension with only attributes still finds entries through its base, and that malformed
 * complexContent is refused with a specific message.
 */
package electric.xml.io.complex;

import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;

import org.junit.Test;

import static electric.xml.io.complex.ComplexTypeTest.*;
import static org.junit.Assert.*;

public class ComplexContentTest
{
  /**
   * Base and Sub are public static with public fields so that the bean mapping can reach them by
   * reflection.
   */
  public static class Base { public String id; }
  public static class Sub extends Base { public int size; }

  @Test
  public void writesASubclassAsBaseContentThenItsOwnFields() throws Exception
  {
    Namespaces namespaces = new Namespaces();
    Type type = namespaces.getTypeWithJavaClass( Sub.class );
    Sub sub = new Sub();
    sub.id = "x";
    sub.size = 3;
    Element element = write( namespaces, sub, type );
    // Inherited id precedes Sub's own size in the written children.
    assertEquals( "id size", names( element ) );
    Sub back = (Sub)read( namespaces, element, type );
    assertEquals( "x", back.id );
    assertEquals( 3, back.size );
    // Writing and reading with Base's type still returns an object that casts to Sub and keeps
    // size 3. So the concrete class travels with the value rather than being cut down to the
    // declared type.
    back = (Sub)read( namespaces, write( namespaces, sub, namespaces.getTypeWithJavaClass( Base.class ) ), namespaces.getTypeWithJavaClass( Base.class ) );
    assertEquals( 3, back.size );

    Element extension = writeSchema( type, false ).getElement( "complexContent" ).getElement( "extension" );
    assertEquals( "java:electric.xml.io.complex:ComplexContentTest.Base", extension.getQName( extension.getAttributeValue( "base" ) ) );
    // Only Sub's own field appears under the extension, inside an all group; id stays with Base.
    assertEquals( "element=size", names( extension.getElement( "all" ) ) );
  }

  @Test
  public void findsTheEntriesOfAnExtensionWithoutModel() throws Exception
  {
    Namespaces namespaces = read( "<xsd:complexType name='B'><xsd:sequence><xsd:element name='e' type='xsd:string'/></xsd:sequence></xsd:complexType>"
      + "<xsd:complexType name='X'><xsd:complexContent><xsd:extension base='t:B'><xsd:attribute name='a'/></xsd:extension></xsd:complexContent></xsd:complexType>" );
    ComplexType type = (ComplexType)namespaces.getTypeWithQName( "urn:t:X" );
    assertTrue( type.getSchemaEntry( "e" ) instanceof SchemaElement );
    assertTrue( type.getSchemaEntry( "a" ) instanceof SchemaAttribute );
    // X declares no model group of its own, only an attribute, so resolving its model must
    // complete without throwing.
    type.getModel().forceResolution();
  }

  @Test
  public void refusesAComplexContentWithoutExtensionOrBase() throws Exception
  {
    // Pairs of entries: the complexType body, then a fragment of the message it must raise.
    String[] types = {
      "<xsd:complexContent/>", "must currently be followed by <extension>",
      "<xsd:complexContent><xsd:extension/></xsd:complexContent>", "must include base attribute" };
    for ( int i = 0; i < types.length; i += 2 )
    {
      try
      {
        // The error surfaces on looking the type up, so reaching fail means the bad content was
        // accepted.
        read( "<xsd:complexType name='X'>" + types[ i ] + "</xsd:complexType>" ).getTypeWithQName( "urn:t:X" );
        fail( types[ i ] );
      }
      catch ( Exception exception )
      {
        assertTrue( exception.getMessage(), exception.getMessage().contains( types[ i + 1 ] ) );
      }
    }
  }
}
