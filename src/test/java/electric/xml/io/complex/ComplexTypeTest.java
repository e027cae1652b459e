/*
 * Tests complex-type mapping both ways: Java beans to XML and schema, and schema text to types,
 * generated Java and compiled classes. The static helpers are shared with other test classes. read
 * builds Namespaces from schema fragments wrapped in SCHEMA, write and read run the literal writer
 * and reader, and writeSchema emits one type's definition. names flattens children to a comparable
 * string, and compile runs javac over generated sources. Every test starts from a fresh
 * Namespaces, so type lookups never leak between tests.
 */
package electric.xml.io.complex;

import electric.util.java.JavaSource;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaProperties;

import java.io.File;
import java.nio.file.Files;
import javax.tools.ToolProvider;

import org.junit.Test;

import static org.junit.Assert.*;

public class ComplexTypeTest
{
  /**
   * Person nests an Address to exercise a bean-valued field; Numbers covers the primitives and
   * wrappers not used elsewhere.
   */
  public static class Address { public String city; }
  public static class Person { public String name; public int age; public Address address; }
  public static class Numbers { public long l; public float f; public double d; public byte b; public Long wl; public Float wf; public Double wd; public Byte wb; }
  /**
   * Pre-fills address, so a non-null address after reading shows this factory, not a plain
   * constructor, made the object.
   */
  public static class PersonFactory implements IFactory
  {
    public Object newInstance( IReader reader ) { Person person = new Person(); person.address = new Address(); return person; }
  }

  /**
   * Declares the map prefix for map:class and map:factory and makes urn:t the target namespace.
   * Type QNames are therefore looked up as "urn:t:" plus the local name.
   */
  static final String SCHEMA = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:map='urn:electric:map' xmlns:t='urn:t' targetNamespace='urn:t'>";

  public static Element parse( String xml ) throws Exception { return new Document( xml.getBytes( "UTF-8" ) ).getRoot(); }

  /** reads a schema into new Namespaces */
  public static Namespaces read( String types ) throws Exception
  {
    Namespaces namespaces = new Namespaces();
    namespaces.readSchema( parse( SCHEMA + types + "</xsd:schema>" ) );
    return namespaces;
  }

  /**
   * Writes under a fresh parent with the fixed name "v" and no namespace, and hands back just that
   * child so callers inspect the value itself.
   */
  public static Element write( Namespaces namespaces, Object value, Type type ) throws Exception
  {
    Element root = new Element();
    new LiteralWriter( root, namespaces ).writeObject( null, "v", value, type );
    return root.getElement( "v" );
  }

  /**
   * Reads the given element directly as a value of the type, not by looking up a child name.
   */
  public static Object read( Namespaces namespaces, Element element, Type type ) throws Exception
  {
    return new LiteralReader( element, namespaces ).readValue( type ).getObject();
  }

  /**
   * Falls back to simpleType so the same helper serves restriction types; which one is returned
   * depends only on what writeSchema produced.
   */
  public static Element writeSchema( Type type, boolean mapping ) throws Exception
  {
    Element schema = parse( SCHEMA + "</xsd:schema>" );
    type.writeSchema( schema, mapping );
    return schema.getElement( "complexType" ) != null ? schema.getElement( "complexType" ) : schema.getElement( "simpleType" );
  }

  /**
   * Gives each child as its name, plus "=" and its name attribute when present, joined by single
   * spaces. For example, <all/> followed by <element name='id'/> gives "all element=id", and no
   * children gives "".
   */
  public static String names( Element parent )
  {
    String names = "";
    for ( Elements kids = parent.getElements(); kids.hasMoreElements(); )
    {
      Element kid = kids.next();
      names += kid.getName() + (kid.getAttributeValue( "name" ) == null ? "" : "=" + kid.getAttributeValue( "name" )) + " ";
    }
    return names.trim();
  }

  /** compiles the sources into a new directory and gives that directory */
  public static File compile( JavaSource[] sources, String[] names ) throws Exception
  {
    File dir = Files.createTempDirectory( "gen" ).toFile();
    // The two extra slots hold "-d" and the output directory, so class files land beside the
    // sources in the temporary directory.
    String[] args = new String[ names.length + 2 ];
    args[ 0 ] = "-d";
    args[ 1 ] = dir.getPath();
    for ( int i = 0; i < names.length; i++ )
    {
      // Each file is named after names[i] because javac requires a public class to sit in a file
      // of its own name. sources and names must have the same length and matching order.
      File file = new File( dir, names[ i ] + ".java" );
      Files.write( file.toPath(), sources[ i ].toString().getBytes( "UTF-8" ) );
      args[ i + 2 ] = file.getPath();
    }
    // run returns 0 only when compilation succeeds; the null streams use the standard input,
    // output and error streams.
    assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, args ) );
    return dir;
  }

  @Test
  public void writesAndReadsABeanAndWritesItsSchema() throws Exception
  {
    Namespaces namespaces = new Namespaces();
    Type type = namespaces.getTypeWithJavaClass( Person.class );
    Person person = new Person();
    person.name = "Ann";
    person.age = 30;
    person.address = new Address();
    person.address.city = "Oslo";
    Element element = write( namespaces, person, type );
    // Children follow the order of the fields as declared in Person.
    assertEquals( "name age address", names( element ) );
    Person back = (Person)read( namespaces, element, type );
    assertEquals( "Ann", back.name );
    assertEquals( 30, back.age );
    assertEquals( "Oslo", back.address.city );

    Element complexType = writeSchema( type, true );
    assertEquals( "ComplexTypeTest.Person", complexType.getAttributeValue( "name" ) );
    assertEquals( Person.class.getName(), complexType.getAttributeValue( SchemaProperties.getTmeMap(), "class" ) );
    assertEquals( "element=name element=age element=address", names( complexType.getElement( "sequence" ) ) );
    assertNull( writeSchema( type, false ).getAttributeValue( SchemaProperties.getTmeMap(), "class" ) );
    // This schema element declares no map prefix, and the class attribute must still be written
    // and found in the map namespace.
    Element bare = parse( "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema'/>" );
    type.writeSchema( bare, true );
    assertEquals( Person.class.getName(), bare.getElement( "complexType" ).getAttributeValue( SchemaProperties.getTmeMap(), "class" ) );
  }

  /**
   * Covers a named choice group and attribute group, a Base with all, attributes and anyAttribute,
   * and a recursive Sub extending Base. It also covers Pick, which only references the group, and
   * Price, a simple-content extension of xsd:int. Each is given a gen class.
   */
  static final String TYPES =
    "<xsd:group name='G'><xsd:choice><xsd:element name='a' type='xsd:string'/><xsd:element name='b' type='xsd:int'/></xsd:choice></xsd:group>"
    + "<xsd:attributeGroup name='AG'><xsd:attribute name='lang' type='xsd:string'/></xsd:attributeGroup>"
    + "<xsd:complexType name='Base' map:class='gen.Base'><xsd:all><xsd:element name='id' type='xsd:string'/></xsd:all>"
    + "<xsd:attribute name='version' type='xsd:int'/><xsd:attributeGroup ref='t:AG'/><xsd:anyAttribute namespace='##other'/></xsd:complexType>"
    + "<xsd:complexType name='Sub' map:class='gen.Sub'><xsd:complexContent><xsd:extension base='t:Base'><xsd:sequence>"
    + "<xsd:element name='size' type='xsd:int'/><xsd:element name='next' type='t:Sub' minOccurs='0'/></xsd:sequence></xsd:extension></xsd:complexContent></xsd:complexType>"
    + "<xsd:complexType name='Pick' map:class='gen.Pick'><xsd:group ref='t:G'/></xsd:complexType>"
    + "<xsd:complexType name='Price' map:class='gen.Price'><xsd:simpleContent><xsd:extension base='xsd:int'>"
    + "<xsd:attribute name='currency' type='xsd:string'/></xsd:extension></xsd:simpleContent></xsd:complexType>";

  @Test
  public void readsASchemaFindsEntriesThroughTheBaseWritesItBackAndGeneratesJava() throws Exception
  {
    Namespaces namespaces = read( TYPES );
    ComplexType sub = (ComplexType)namespaces.getTypeWithQName( "urn:t:Sub" );
    // id and version come from Base, and lang through Base's attribute group. So entry lookup on
    // Sub walks the extension base and expands groups; an unknown name gives null.
    assertTrue( sub.getSchemaEntry( "id" ) instanceof SchemaElement );
    assertTrue( sub.getSchemaEntry( "size" ) instanceof SchemaElement );
    assertTrue( sub.getSchemaEntry( "lang" ) instanceof SchemaAttribute );
    assertTrue( sub.getSchemaEntry( "version" ) instanceof SchemaAttribute );
    assertNull( sub.getSchemaEntry( "none" ) );

    Element base = writeSchema( namespaces.getTypeWithQName( "urn:t:Base" ), false );
    // The attribute group is written out as its attribute lang, and the expected order puts lang
    // before version and anyAttribute last.
    assertEquals( "all attribute=lang attribute=version anyAttribute", names( base ) );
    assertEquals( "##other", base.getElement( "anyAttribute" ).getAttributeValue( "namespace" ) );
    Element extension = writeSchema( sub, false ).getElement( "complexContent" ).getElement( "extension" );
    assertEquals( "urn:t:Base", extension.getQName( extension.getAttributeValue( "base" ) ) );
    assertEquals( "element=size element=next", names( extension.getElement( "sequence" ) ) );
    // The group reference comes back expanded as its choice, directly under the complexType.
    assertEquals( "element=a element=b", names( writeSchema( namespaces.getTypeWithQName( "urn:t:Pick" ), false ).getElement( "choice" ) ) );
    Element price = writeSchema( namespaces.getTypeWithQName( "urn:t:Price" ), false ).getElement( "simpleContent" ).getElement( "extension" );
    assertEquals( "attribute=currency", names( price ) );

    String[] names = { "Base", "Sub", "Pick", "Price" };
    JavaSource[] sources = new JavaSource[ names.length ];
    for ( int i = 0; i < names.length; i++ )
      ((ComplexType)namespaces.getTypeWithQName( "urn:t:" + names[ i ] )).writeJava( sources[ i ] = new JavaSource() );
    String java = sources[ 1 ].toString();
    // The package and class name come from map:class gen.Sub; the recursive next element maps to a
    // field of type gen.Sub.
    assertTrue( java, java.startsWith( "package gen;" ) );
    assertTrue( java, java.contains( "public class Sub extends Base implements java.io.Serializable" ) );
    assertTrue( java, java.contains( "public int size;" ) && java.contains( "public gen.Sub next;" ) );
    java = sources[ 0 ].toString();
    assertTrue( java, java.contains( "public java.lang.String id;" ) && java.contains( "public int version;" ) && java.contains( "public java.lang.String lang;" ) );
    // All four are compiled together because Sub extends Base and the generated names
    // cross-reference within gen.
    compile( sources, names );
  }

  @Test
  public void readsThroughTheFactoryTheSchemaNamesAndMapsItsClass() throws Exception
  {
    // P maps onto the existing Person class and names PersonFactory, with name as an element and
    // age as an attribute.
    Namespaces namespaces = read( "<xsd:complexType name='P' map:class='" + Person.class.getName() + "' map:factory='" + PersonFactory.class.getName()
      + "'><xsd:sequence><xsd:element name='name' type='xsd:string'/></xsd:sequence><xsd:attribute name='age' type='xsd:int'/></xsd:complexType>" );
    Person person = (Person)read( namespaces, parse( "<v age='7'><name>Bo</name></v>" ), namespaces.getTypeWithQName( "urn:t:P" ) );
    assertEquals( "Bo", person.name );
    assertEquals( 7, person.age );
    // Only PersonFactory sets address, so a non-null value shows the factory created this object.
    assertNotNull( person.address );
    // Looking up Person by class now gives a type that writes age as an attribute and only name as
    // a child, the layout declared for P.
    Element element = write( namespaces, person, namespaces.getTypeWithJavaClass( Person.class ) );
    assertEquals( "7", element.getAttributeValue( "age" ) );
    assertEquals( "name", names( element ) );
  }

  @Test
  public void refusesWhatItCannotMap() throws Exception
  {
    // Each pair is a schema and a message fragment: two model groups in one type, an element
    // directly under complexType, and a type with no map:class. All fail by the time writeJava
    // runs.
    String[] types = {
      "<xsd:complexType name='X'><xsd:sequence/><xsd:all/></xsd:complexType>", "cannot contain multiple model groups",
      "<xsd:complexType name='X'><xsd:element name='e'/></xsd:complexType>", "must currently be followed by",
      "<xsd:complexType name='X'><xsd:sequence/></xsd:complexType>", "without a package mapping" };
    for ( int i = 0; i < types.length; i += 2 )
    {
      try
      {
        ((ComplexType)read( types[ i ] ).getTypeWithQName( "urn:t:X" )).writeJava( new JavaSource() );
        fail( types[ i ] );
      }
      catch ( Exception exception )
      {
        assertTrue( exception.getMessage(), exception.getMessage().contains( types[ i + 1 ] ) );
      }
    }
  }

  @Test
  public void findsTheAttributesOfATypeWithoutModel() throws Exception
  {
    Namespaces namespaces = read( "<xsd:complexType name='X'><xsd:attribute name='a'/></xsd:complexType>" );
    // A type with no model group still exposes its attributes as entries.
    assertNotNull( ((ComplexType)namespaces.getTypeWithQName( "urn:t:X" )).getSchemaEntry( "a" ) );
  }

  @Test
  public void writesAndReadsTheOtherPrimitivesAndTheirWrappers() throws Exception
  {
    Namespaces namespaces = new Namespaces();
    Type type = namespaces.getTypeWithJavaClass( Numbers.class );
    Numbers numbers = new Numbers();
    // 1L << 40 is 1099511627776, beyond int range, so it only survives if the long travels at full
    // width.
    numbers.l = 1L << 40;
    numbers.f = 1.5f;
    numbers.d = -0.25;
    numbers.b = -7;
    numbers.wl = Long.valueOf( -2 );
    numbers.wf = Float.valueOf( 3.5f );
    numbers.wd = Double.valueOf( 1e300 );
    numbers.wb = Byte.valueOf( (byte)9 );
    Element literal = write( namespaces, numbers, type );
    Element root = new Element();
    // The encoded writer receives the same object, with false as its third argument, so both
    // literal and encoded forms are read back below.
    new EncodedWriter( root, namespaces, false ).writeObject( "v", numbers, type );
    Numbers[] backs = { (Numbers)read( namespaces, literal, type ), (Numbers)new EncodedReader( root, namespaces ).readObject( "v", Numbers.class ) };
    for ( int i = 0; i < backs.length; i++ )
    {
      Numbers back = backs[ i ];
      // Comparing concatenated text checks float and double values exactly, without a delta. For
      // example, 1.5f and -0.25 must print identically after the round trip.
      assertEquals( "" + numbers.l + numbers.f + numbers.d + numbers.b, "" + back.l + back.f + back.d + back.b );
      assertEquals( "" + numbers.wl + numbers.wf + numbers.wd + numbers.wb, "" + back.wl + back.wf + back.wd + back.wb );
      // The wrapper must come back as a Long, not some other Number holding the same value.
      assertSame( Long.class, back.wl.getClass() );
    }
  }
}
