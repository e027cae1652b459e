/*
 * Round-trips short values through literal XML: one is written with its Java type given and one
 * without, the document is serialized and reparsed, and a reader with a fresh Namespaces gets both
 * back as Short.
 */
package electric.xml.io.simple;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.Namespaces;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;

import static org.junit.Assert.*;

public class ShortTypeTest
{
  @Test
  public void shortWrittenLiterallyReadsBackTypedAndUntyped() throws Exception
  {
    Namespaces namespaces = new Namespaces();
    assertTrue( namespaces.getTypeWithJavaClass( short.class ) instanceof ShortType );
    Document document = new Document();
    Element root = document.newRoot();
    root.setName( null, "values" );
    LiteralWriter writer = new LiteralWriter( root, namespaces );
    writer.writeObject( "typed", new Short( (short)-7 ), short.class );
    writer.writeObject( "untyped", new Short( (short)12 ) );

    // Reparsing the bytes makes the reads work on serialized text, not on the writer's tree.
    Element parsed = new Document( document.getBytes() ).getElements().next();
    // Without a class hint, the reader relies on this xsi:type to rebuild a Short.
    assertEquals( "xsd:short", parsed.getElement( "untyped" ).getAttributeValue( "xsi:type" ) );
    LiteralReader reader = new LiteralReader( parsed, new Namespaces() );
    assertEquals( new Short( (short)-7 ), reader.readObject( "typed", short.class ) );
    assertEquals( new Short( (short)12 ), reader.readObject( "untyped" ) );
  }
}
