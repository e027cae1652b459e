/*
 * Builds Operation objects from Calculator methods, from a MethodDescriptor or from parsed
 * wsdl:operation elements, then checks their input, output and fault messages and the XML they
 * write. All tests share one WSDL, so messages and schema elements that one Operation registers
 * are found again by later lookups and by parsed operations; parse resolves tns:add0In only
 * because rpc("add") ran first. The static helpers wrap fragments in a definitions root that binds
 * tns to NS, and serialise with single quotes so expected XML can be written inline.
 */
package electric.wsdl;

import electric.service.descriptor.MethodDescriptor;
import electric.soap.wsdl.SOAPFault;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.schema.SchemaElement;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class OperationTest
{
  static final String NS = "urn:calc";
  static final String DEFINITIONS = "<wsdl:definitions xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:tns='urn:calc'>";

  WSDL wsdl = new WSDL();

  /** Its source is not on the class path. */
  interface Plain
  {
    int add( int x, int y );
  }

  /**
   * Returns the first public Calculator method with the given name; Calculator has no overloads,
   * so the name alone picks the method.
   */
  static Method method( String name )
  {
    Method[] methods = Calculator.class.getMethods();
    for ( int i = 0; ; i++ )
      if ( methods[ i ].getName().equals( name ) )
        return methods[ i ];
  }

  /**
   * Index 0, an empty action and "Result" as the return part name. The seventh argument true
   * selects rpc style; buildsDocumentStyle passes false.
   */
  Operation rpc( String name ) throws Exception
  {
    return new Operation( wsdl, NS, method( name ), 0, "", "Result", true, true );
  }

  /**
   * Joins the part names with single spaces, so parts a and b give "a b", the same form as
   * parameterOrder.
   */
  static String names( MessageDecl decl )
  {
    String names = "";
    Part[] parts = decl.getMessage().getParts();
    for ( int i = 0; i < parts.length; i++ )
      names += ( i > 0 ? " " : "" ) + parts[ i ].getName();
    return names;
  }

  static Element root( String xml ) throws Exception
  {
    return new Document( ( DEFINITIONS + xml + "</wsdl:definitions>" ).getBytes( "UTF-8" ) ).getRoot();
  }

  /**
   * Writes into an otherwise empty definitions root; expectations use endsWith or contains because
   * the root's namespace declarations come first.
   */
  static String write( Operation operation ) throws Exception
  {
    Element definitions = root( "" );
    operation.writeWSDL( definitions );
    return string( definitions );
  }

  static String string( Element element ) throws Exception
  {
    Document document = new Document();
    document.setWriteXMLDecl( false );
    document.newRoot().replaceWith( element );
    return new String( document.getBytes(), "UTF-8" ).replace( '"', '\'' );
  }

  @Test
  public void buildsRpcStyle() throws Exception
  {
    Operation add = rpc( "add" );
    assertEquals( "a b", names( add.getInput() ) );
    assertEquals( "Result", names( add.getOutput() ) );
    // Index 0 yields message names add0In and add0Out, and the javadoc text of Calculator.add
    // becomes wsdl:documentation.
    assertTrue( write( add ), write( add ).endsWith( "<wsdl:operation name='add' parameterOrder='a b'><wsdl:documentation>Adds two numbers.</wsdl:documentation>"
      + "<wsdl:input name='add0In' message='tns:add0In'/><wsdl:output name='add0Out' message='tns:add0Out'/></wsdl:operation></wsdl:definitions>" ) );

    Operation split = rpc( "split" );
    // The IntOut holder half appears only in the output and the StringInOut holder label in both;
    // the void return adds no Result part.
    assertEquals( "whole label", names( split.getInput() ) );
    assertEquals( "half label", names( split.getOutput() ) );
    // The holder's part is typed by its int field, not by the holder class.
    assertEquals( int.class, split.getPart( "half" ).getType().getJavaClass() );

    Operation check = rpc( "check" );
    assertEquals( "Result", names( check.getOutput() ) );
    Message fault = check.getFaults()[ 0 ].getMessage();
    assertNotNull( fault.getParts()[ 0 ].getElement() );
    assertTrue( write( check ), write( check ).contains( "<wsdl:fault name='" + fault.getName() + "' message='tns:" + fault.getName() + "'/>" ) );
    // A second operation on the same WSDL gets the already registered fault message back rather
    // than a new one.
    assertSame( fault, new Operation( wsdl, NS, method( "check" ), 1, "", "Result", true, false ).getFaults()[ 0 ].getMessage() );

    // A fresh WSDL with the last flag false gives a fault part typed by the Overflow class itself.
    Operation oldStyle = new Operation( new WSDL(), NS, method( "check" ), 0, "", "Result", true, false );
    assertEquals( Calculator.Overflow.class, oldStyle.getFaults()[ 0 ].getMessage().getParts()[ 0 ].getType().getJavaClass() );
  }

  @Test
  public void buildsDocumentStyle() throws Exception
  {
    // Document style puts one parameters part on each message; the input element is registered
    // under the operation name add.
    Operation add = new Operation( wsdl, NS, method( "add" ), 0, "", "Result", false, true );
    SchemaElement in = add.getInput().getMessage().getPart( "parameters" ).getElement();
    assertSame( in, wsdl.getNamespaces().getItem( NS, "add", SchemaElement.class ) );
    Element schema = root( "" );
    in.writeSchema( schema );
    add.getOutput().getMessage().getPart( "parameters" ).getElement().writeSchema( schema );
    // The response wrapper is add plus Response and holds a nillable element named add plus the
    // "Result" suffix.
    assertTrue( string( schema ), string( schema ).endsWith( "<xsd:element name='add'><xsd:complexType><xsd:sequence><xsd:element name='a' type='xsd:int'/>"
      + "<xsd:element name='b' type='xsd:int'/></xsd:sequence></xsd:complexType></xsd:element><xsd:element name='addResponse'><xsd:complexType><xsd:sequence>"
      + "<xsd:element name='addResult' type='xsd:int' nillable='true'/></xsd:sequence></xsd:complexType></xsd:element></wsdl:definitions>" ) );
    assertTrue( write( add ).contains( "<wsdl:operation name='add'><wsdl:documentation>Adds two numbers.</wsdl:documentation>" ) );
  }

  @Test
  public void buildsFromMethodDescriptor() throws Exception
  {
    // The descriptor's name plus replaces the Java name, so the input message becomes plus0In.
    Operation plus = new Operation( wsdl, NS, new MethodDescriptor( method( "add" ), "plus" ), 0, "", "Result", true, true );
    assertEquals( "plus", plus.getName() );
    assertSame( plus.getInput().getMessage(), wsdl.getNamespaces().getItem( NS, "plus0In", Message.class ) );
  }

  @Test
  public void asyncMethodsAreOneWay() throws Exception
  {
    Operation send = rpc( "send" );
    assertEquals( "text", names( send.getInput() ) );
    // The Async argument is left out of the input, and the output is the shared void declaration,
    // so no wsdl:output is written.
    assertSame( MessageDecl.getVoid(), send.getOutput() );
    assertFalse( write( send ).contains( "output" ) );
    try
    {
      rpc( "total" );
      fail();
    }
    catch ( WSDLException exception )
    {
      assertEquals( "invalid method signature in total. it is illegal to return a value from the async operations", exception.getMessage() );
    }
    try
    {
      rpc( "log" );
      fail();
    }
    catch ( WSDLException exception )
    {
      assertEquals( "invalid arguments in method log. one way methods must not contain Out or InOut holders", exception.getMessage() );
    }
  }

  /**
   * Registers add0In and add0Out first, then parses an operation sum that refers to them, with a
   * tab-separated parameterOrder and an optional fault fragment.
   */
  Operation parse( String fault ) throws Exception
  {
    rpc( "add" );
    return new Operation( wsdl, root( "<wsdl:operation name='sum' parameterOrder='a\tb'><wsdl:documentation>Sums.</wsdl:documentation>"
      + "<wsdl:input message='tns:add0In'/><wsdl:output message='tns:add0Out'/>" + fault + "</wsdl:operation>" ).getElement( "operation" ) );
  }

  @Test
  public void parsesOperationElement() throws Exception
  {
    String fault = rpc( "check" ).getFaults()[ 0 ].getMessage().getName();
    Operation sum = parse( "<wsdl:fault name='" + fault + "' message='tns:" + fault + "'/>" );
    // The tab in the parsed parameterOrder comes back as a single space.
    assertEquals( "a b", sum.getParameterOrder() );
    assertTrue( sum.hasParameterWithName( "b" ) );
    assertSame( wsdl.getNamespaces().getItem( NS, "add0Out", Message.class ), sum.getOutput().getMessage() );
    // Parts are found through the referenced messages, so Result from add0Out is visible on sum.
    assertNotNull( sum.getPart( "Result" ) );
    assertEquals( 1, sum.getFaults().length );
    Vector imports = new Vector();
    sum.addDependencies( imports );
    assertEquals( 2, imports.size() );
    assertTrue( write( sum ), write( sum ).endsWith( "<wsdl:operation name='sum' parameterOrder='a b'><wsdl:documentation>Sums.</wsdl:documentation>"
      + "<wsdl:input message='tns:add0In'/><wsdl:output message='tns:add0Out'/><wsdl:fault name='" + fault + "' message='tns:" + fault + "'/></wsdl:operation></wsdl:definitions>" ) );
    try
    {
      new Operation( wsdl, root( "<wsdl:operation/>" ).getElement( "operation" ) );
      fail();
    }
    catch ( WSDLException exception )
    {
      assertEquals( "<operation> is missing name attribute", exception.getMessage() );
    }
  }

  @Test
  public void faultProcessingOff() throws Exception
  {
    // The switch is global, so finally restores it. While it is off, faults is null rather than an
    // empty array, for built and for parsed operations alike.
    SOAPFault.setProcessFaults( false );
    try
    {
      assertNull( rpc( "check" ).getFaults() );
      assertNull( parse( "<wsdl:fault name='f' message='tns:add0In'/>" ).getFaults() );
    }
    finally
    {
      SOAPFault.setProcessFaults( true );
    }
  }

  @Test
  public void oldStyleFaultsSkipSOAPException() throws Exception
  {
    // By default SOAPException in the throws clause is skipped, leaving only Overflow; with
    // old-style faults off a second fault message names SOAPException.
    assertEquals( 1, rpc( "check" ).getFaults().length );
    SOAPFault.setUseOldStyleFaults( false );
    try
    {
      MessageDecl[] faults = rpc( "check" ).getFaults();
      assertEquals( 2, faults.length );
      assertTrue( faults[ 1 ].getMessage().getName().indexOf( "SOAPException" ) >= 0 );
    }
    finally
    {
      SOAPFault.setUseOldStyleFaults( true );
    }
  }

  @Test
  public void namesArgumentsByPositionWithoutSource() throws Exception
  {
    Operation add = new Operation( wsdl, NS, Plain.class.getMethod( "add", new Class[] { int.class, int.class } ), 0, "", "Result", true, true );
    assertEquals( "arg0 arg1", add.getParameterOrder() );
    assertNull( add.getDocumentation() );
    Operation document = new Operation( wsdl, NS, Plain.class.getMethod( "add", new Class[] { int.class, int.class } ), 1, "", "Result", false, true );
    assertSame( document.getInput().getMessage().getPart( "parameters" ).getElement(), wsdl.getNamespaces().getItem( NS, "add", SchemaElement.class ) );
    // With no parameterOrder, the names come from add0In, which Plain created in this test's WSDL,
    // so arg1 is found and a is not.
    Operation parsed = new Operation( wsdl, root( "<wsdl:operation name='sum'><wsdl:input message='tns:add0In'/></wsdl:operation>" ).getElement( "operation" ) );
    assertTrue( parsed.hasParameterWithName( "arg1" ) );
    assertFalse( parsed.hasParameterWithName( "a" ) );
  }
}
