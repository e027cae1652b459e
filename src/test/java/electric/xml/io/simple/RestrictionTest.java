/*
 * Checks simple-type restrictions. Facets are read from schema text, including those of an
 * anonymous nested base type, and written back in a fixed order. Duplicate or invalid facets and a
 * missing base raise exact messages. An enumeration generates a Java class that compiles, is
 * recognised as an enumeration, and maps back to an equivalent restriction. The shared helpers
 * come from ComplexTypeTest, so the same urn:t namespace and "v" element name apply.
 */
package electric.xml.io.simple;

import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

import static electric.xml.io.complex.ComplexTypeTest.*;
import static org.junit.Assert.*;

public class RestrictionTest
{
  /**
   * Flattens each child to its name, "=" and its value attribute, joined by spaces. For example,
   * pattern [A-Z]+ then minLength 2 gives "pattern=[A-Z]+ minLength=2".
   */
  static String facets( Element restriction )
  {
    String facets = "";
    for ( Elements kids = restriction.getElements(); kids.hasMoreElements(); )
    {
      Element kid = kids.next();
      facets += kid.getName() + "=" + kid.getAttributeValue( "value" ) + " ";
    }
    return facets.trim();
  }

  @Test
  public void readsAndWritesFacets() throws Exception
  {
    // Code has no base attribute; its base is the nested anonymous simpleType, itself a
    // restriction of xsd:string with its own pattern. Amount sets one of every numeric facet on
    // xsd:int.
    Namespaces namespaces = read( "<xsd:simpleType name='Code'><xsd:restriction><xsd:pattern value='[A-Z]+'/><xsd:minLength value='2'/>"
      + "<xsd:maxLength value='8'/><xsd:whiteSpace value='collapse'/><xsd:simpleType><xsd:restriction base='xsd:string'>"
      + "<xsd:pattern value='.*'/></xsd:restriction></xsd:simpleType></xsd:restriction></xsd:simpleType>"
      + "<xsd:simpleType name='Amount'><xsd:restriction base='xsd:int'><xsd:minInclusive value='1'/><xsd:maxExclusive value='100'/>"
      + "<xsd:minExclusive value='0'/><xsd:maxInclusive value='99'/><xsd:totalDigits value='3'/><xsd:fractionDigits value='0'/><xsd:length value='2'/>"
      + "</xsd:restriction></xsd:simpleType>" );
    Type code = namespaces.getTypeWithQName( "urn:t:Code" );
    // A string value round-trips unchanged through the restricted type.
    assertEquals( "AB", read( namespaces, write( namespaces, "AB", code ), code ) );
    Element restriction = writeSchema( code, false ).getElement( "restriction" );
    // The base written back is xsd:string, taken from the nested type, since Code gave none.
    assertEquals( "http://www.w3.org/2001/XMLSchema:string", restriction.getQName( restriction.getAttributeValue( "base" ) ) );
    // Both patterns appear, the nested one included, and the order is fixed by the writer, not by
    // the declaration: patterns, whiteSpace, maxLength, minLength.
    assertEquals( "pattern=[A-Z]+ pattern=.* whiteSpace=collapse maxLength=8 minLength=2", facets( restriction ) );
    restriction = writeSchema( namespaces.getTypeWithQName( "urn:t:Amount" ), false ).getElement( "restriction" );
    // Fixed writer order again: the exclusive and inclusive bounds, then length, totalDigits and
    // fractionDigits, whatever the source order.
    assertEquals( "maxExclusive=100 minExclusive=0 maxInclusive=99 minInclusive=1 length=2 totalDigits=3 fractionDigits=0", facets( restriction ) );
  }

  @Test
  public void refusesBadFacetsAndAMissingBase() throws Exception
  {
    // Each pair is a restriction body and the exact message. The duplicate and missing-base
    // messages name the type as X, while the totalDigits message uses urn:t:X; a totalDigits of 0
    // counts as invalid.
    String[] types = {
      "<xsd:restriction base='xsd:string'><xsd:maxLength value='3'/><xsd:maxLength value='4'/></xsd:restriction>", "more than one maxLength in restriction X",
      "<xsd:restriction base='xsd:string'><xsd:totalDigits value='0'/></xsd:restriction>", "totalDigits in restriction urn:t:X is invalid.",
      "<xsd:restriction/>", "restriction X is missing base" };
    for ( int i = 0; i < types.length; i += 2 )
    {
      try
      {
        read( "<xsd:simpleType name='X'>" + types[ i ] + "</xsd:simpleType>" ).getTypeWithQName( "urn:t:X" );
        fail( types[ i ] );
      }
      catch ( Exception exception )
      {
        // Messages are compared whole here, not by fragment, so any change in wording breaks this.
        assertEquals( types[ i + 1 ], exception.getMessage() );
      }
    }
  }

  @Test
  public void generatesAnEnumerationClassAndMapsItBack() throws Exception
  {
    // The values include dark-blue and class, which are not valid Java identifiers, so the
    // generated names must differ from the values.
    Namespaces namespaces = read( "<xsd:simpleType name='Color' map:class='gen.Color'><xsd:restriction base='xsd:string'>"
      + "<xsd:enumeration value='red'/><xsd:enumeration value='dark-blue'/><xsd:enumeration value='class'/></xsd:restriction></xsd:simpleType>" );
    JavaSource source = new JavaSource();
    ((Restriction)namespaces.getTypeWithQName( "urn:t:Color" )).writeJava( source );
    File dir = compile( new JavaSource[]{ source }, new String[]{ "Color" } );
    // A new class loader over the output directory loads the compiled gen.Color.
    Class color = new URLClassLoader( new URL[]{ dir.toURI().toURL() } ).loadClass( "gen.Color" );
    assertTrue( EnumerationUtil.isEnumeration( color ) );

    namespaces = new Namespaces();
    // A fresh Namespaces builds the type from the compiled class alone, with no schema read.
    Type type = namespaces.getTypeWithJavaClass( color );
    assertTrue( type instanceof Restriction );
    Element restriction = writeSchema( type, false ).getElement( "restriction" );
    assertEquals( "xsd:string", restriction.getAttributeValue( "base" ) );
    assertEquals( "enumeration=red enumeration=dark-blue enumeration=class", facets( restriction ) );
    // The constant for dark-blue is the static field dark_blue, and writing it gives back the
    // original text.
    Element element = write( namespaces, color.getField( "dark_blue" ).get( null ), type );
    assertEquals( "dark-blue", element.getTextString() );
    // Reading returns the very same constant instance, not an equal copy.
    assertSame( color.getField( "dark_blue" ).get( null ), read( namespaces, element, type ) );
  }
}
