/*
 * Builds an element tree from bytes through a SAX parser and writes it back out as bytes. Parsing
 * appends each start tag to the current node and climbs back up on the end tag, keeping prefixed
 * names and xmlns attributes as raw attributes. Writing gathers, across the whole tree, the
 * prefixes that only the potentials or the parse context bind, and declares them on the root.
 * Element resolves prefixes by walking up to this document's two tables.
 */
package electric.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

/**
 * Document is the top of an XML tree. It holds the root element, the prefixes its elements
 * may use without declaring them (the potential prefixes, then the parse context), and how
 * it is written: the encoding and whether the XML declaration comes first.
 */
public class Document extends Parent
{
	/**
	 * Maps prefix to namespace. Element consults this table before context, so a potential prefix
	 * hides the same prefix in the parse context.
	 */
	Hashtable potentials = new Hashtable();
	Hashtable context;
	private String encoding = "UTF-8";
	private boolean writeXMLDecl = true;


	public Document()
	{
	}


	/**
	 * An empty document whose outermost scope is parseContext, a prefix to namespace table that
	 * is read when a prefix is resolved, not copied.
	 */
	public Document( Hashtable parseContext )
	{
		context = parseContext;
	}


	/**
	 * Parses bytes in the encoding they declare or start with. Text, whitespace included, is
	 * kept; comments and processing instructions are not.
	 */
	public Document( byte[] bytes ) throws ParseException
	{
		try
		{
			// not namespace-aware: names keep their prefixes and xmlns attributes stay attributes
			SAXParserFactory.newInstance().newSAXParser().parse( new ByteArrayInputStream( bytes ), new Builder() );
		}
		catch( SAXParseException e )
		{
			// SAX errors keep their line number in the message, and every other failure, parser
			// configuration included, is wrapped by its string form.
			throw new ParseException( "line " + e.getLineNumber() + ": " + e.getMessage() );
		}
		catch( Exception e )
		{
			throw new ParseException( e.toString() );
		}
	}


	/**
	 * The root element, or null.
	 */
	public Element getRoot()
	{
		Elements elements = getElements();

		return elements.hasMoreElements() ? elements.next() : null;
	}


	/**
	 * Replaces the root by a new nameless element and returns it.
	 */
	public Element newRoot()
	{
		// Clearing all children first drops the old root together with any text at document level.
		children.removeAllElements();
		Element root = new Element();
		append( root );

		return root;
	}


	/**
	 * Lets prefix stand for namespace anywhere in the document without an element declaring it.
	 * Those used are declared on the root when the document is written.
	 */
	public void addPotentialNamespacePrefix( String prefix, String namespace )
	{
		potentials.put( prefix, namespace );
	}


	public void setWriteXMLDecl( boolean writeXMLDecl )
	{
		this.writeXMLDecl = writeXMLDecl;
	}


	/**
	 * Sets the encoding of getBytes and of the XML declaration, e.g. "UTF-8" or "ISO-8859-1".
	 */
	public void setEncoding( String encoding )
	{
		this.encoding = encoding;
	}


	/**
	 * The document in its encoding. Every prefix used but declared by no element is declared
	 * on the root, so the bytes parse back with the same namespaces.
	 */
	public byte[] getBytes()
	{
		Charset charset = Charset.forName( encoding );
		StringBuffer out = new StringBuffer();

		if ( writeXMLDecl )
		{
			out.append( "<?xml version=\"1.0\" encoding=\"" ).append( encoding ).append( "\"?>" );
		}

		Element root = getRoot();
		if ( root != null )
		{
			Hashtable declarations = new Hashtable();
			// Collects the prefixes that only the document tables resolve, so they can be written
			// as declarations on the root.
			root.undeclared( declarations );
			// without a declaration a parser takes UTF-8 (or UTF-16 by its mark), so other encodings keep to ASCII
			boolean ascii = !writeXMLDecl && !charset.name().startsWith( "UTF" );
			root.write( out, (ascii ? Charset.forName( "US-ASCII" ) : charset).newEncoder(), declarations );
		}

		// The chosen charset produces the bytes, and characters the writer's encoder could not
		// carry were already turned into character references.
		return out.toString().getBytes( charset );
	}


	/**
	 * Builds the tree from the parser's events.
	 */
	private class Builder extends DefaultHandler
	{
		/**
		 * Starts at the document, so the first element becomes its child, and endElement climbs
		 * back through parent.
		 */
		private Parent current = Document.this;

		public void startElement( String uri, String localName, String qName, Attributes attributes )
		{
			Element element = new Element();
			element.setName( Element.prefixOf( qName ), Element.localOf( qName ) );

			for ( int i = 0; i < attributes.getLength(); i++ )
			{
				// Attributes are stored as raw qualified name and value in parser order, so
				// declarations stay visible to scope lookups.
				element.attributes.addElement( new String[] { attributes.getQName( i ), attributes.getValue( i ) } );
			}
			current.append( element );
			current = element;
		}

		public void endElement( String uri, String localName, String qName )
		{
			current = current.parent;
		}

		public void characters( char[] text, int start, int length )
		{
			// Text may arrive in several chunks. Each chunk becomes its own String child, and
			// Element.getTextString joins them.
			current.append( new String( text, start, length ) );
		}
	}
}
