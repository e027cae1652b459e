/*
 * Parses wsdl:port elements against a Service whose WSDL holds the bindings, and writes them back.
 * The binding attribute is resolved when the Port is constructed, so the binding must be added to
 * the WSDL before parse. A missing name or binding, or an undefined binding, fails with
 * WSDLException.
 */
package electric.wsdl;

import electric.xml.Document;
import electric.xml.Element;

import org.junit.Test;

import static org.junit.Assert.*;

public class PortTest
{
  Service service = new Service( new WSDL() );

  Port parse( String attributes ) throws Exception
  {
    // Reuses the definitions wrapper, so tns in the binding attribute resolves to urn:calc.
    Element definitions = OperationTest.root( "<wsdl:port " + attributes + "/>" );
    return new Port( service, definitions.getElement( "port" ) );
  }

  @Test
  public void parsesAndWritesPort() throws Exception
  {
    Binding binding = new Binding( "urn:calc", "CalcBinding" );
    service.getWSDL().add( binding );
    Port port = parse( "name='CalcPort' binding='tns:CalcBinding'" );
    assertSame( binding, port.getBinding() );
    port.setEndpoint( "http://127.0.0.1:8004/calc" );
    assertEquals( "127.0.0.1", port.getEndpoint().getHost() );

    Element definitions = new Document( "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'/>".getBytes( "UTF-8" ) ).getRoot();
    port.writeWSDL( definitions );
    // The bare root does not bind urn:calc, so the written port declares it under a generated ns
    // prefix on itself.
    assertEquals( "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/'><port name='CalcPort' xmlns:ns='urn:calc' binding='ns:CalcBinding'/></definitions>", OperationTest.string( definitions ) );
  }

  @Test
  public void requiresNameAndBinding() throws Exception
  {
    String[] attributes = { "binding='tns:B'", "name='P'", "name='P' binding='tns:Unknown'" };
    String[] messages = { "<port> is missing name attribute", "<port> is missing binding attribute", "binding urn:calc:Unknown is not defined" };
    for ( int i = 0; i < attributes.length; i++ )
    {
      try
      {
        parse( attributes[ i ] );
        fail();
      }
      catch ( WSDLException exception )
      {
        assertEquals( messages[ i ], exception.getMessage() );
      }
    }
  }
}
