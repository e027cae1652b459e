/*
 * Stores each element as a prefix, a local name, an ordered list of raw attribute pairs and its
 * child nodes, and resolves namespaces on demand from those raw declarations instead of storing
 * URIs. scope builds the nearest-first list of declarations up to the document, and namespaceOf,
 * findPrefix and getQName all read it. getPrefix( namespace, defaultPrefix ) adds a declaration
 * when nothing fits. Copying and replaceWith push inherited declarations down onto the moved
 * element. Writing first asks the root for undeclared prefixes, then serializes recursively with
 * escaping tuned to the output encoder.
 */
package electric.xml;

import java.nio.charset.CharsetEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Element is a node of the XML tree: a prefix and local name, ordered attributes (namespace
 * declarations included, as written) and children. Prefixes are resolved when asked, walking
 * up the ancestors, then the document's potential prefixes, then its parse context; "xml" is
 * always bound.
 */
public class Element extends Parent
{
	static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

	String prefix;
	String name;
	/**
	 * String[] { qualified name, value }, in document order.
	 */
	Vector attributes = new Vector();


	/**
	 * A blank element with no name and no parent.
	 */
	public Element()
	{
	}


	/**
	 * A deep copy with no parent. Every declaration in scope at the original is declared on the
	 * copy, so its prefixes (also those inside attribute values) keep their meaning.
	 */
	public Element( Element original )
	{
		copy( original );
		// scope( true ) also brings in the document's potentials and parse context, which the
		// parentless copy could no longer reach otherwise.
		declare( original.scope( true ) );
	}


	/**
	 * Declares here each declaration of scope (nearest first) whose prefix this element does
	 * not declare itself.
	 */
	private void declare( Vector scope )
	{
		// Scope runs nearest first and a prefix is added only if it is absent, so the nearest
		// binding of a prefix wins and outer ones are skipped. For example, an inner
		// xmlns:a="urn:2" under an outer xmlns:a="urn:1" leaves a bound to urn:2.
		for ( int i = 0; i < scope.size(); i++ )
		{
			String[] declaration = (String[])scope.elementAt( i );
			// An empty prefix denotes the default namespace and maps back to the plain xmlns
			// attribute.
			String attribute = declaration[ 0 ].length() == 0 ? "xmlns" : "xmlns:" + declaration[ 0 ];

			if ( getAttributeValue( attribute ) == null )
			{
				attributes.addElement( new String[] { attribute, declaration[ 1 ] } );
			}
		}
	}


	/**
	 * A parentless element that declares its own namespace, unless that is empty.
	 */
	public Element( String prefix, String name, String namespace )
	{
		setName( prefix, name );

		if ( namespace != null && namespace.length() > 0 )
		{
			// setName has already turned an empty prefix into null, so an unprefixed element
			// declares the default namespace.
			setAttribute( this.prefix == null ? "xmlns" : "xmlns:" + this.prefix, namespace );
		}
	}


	private void copy( Element original )
	{
		prefix = original.prefix;
		name = original.name;

		for ( int i = 0; i < original.attributes.size(); i++ )
		{
			// Each pair is cloned because setAttribute edits the array in place and would
			// otherwise change the original too.
			attributes.addElement( ((String[])original.attributes.elementAt( i )).clone() );
		}

		for ( int i = 0; i < original.children.size(); i++ )
		{
			Object child = original.children.elementAt( i );

			// Child elements are copied recursively through copy rather than the public copy
			// constructor, so inherited declarations are pushed down only once, at the top.
			if ( child instanceof Element )
			{
				Element element = new Element();
				element.copy( (Element)child );
				child = element;
			}
			append( child );
		}
	}

	//--------------------------------------------------------------
	// names and namespaces
	//--------------------------------------------------------------

	public String getName()
	{
		return name;
	}


	public String getPrefix()
	{
		return prefix;
	}


	/**
	 * The namespace URI of this element, "" for none (or an unbound prefix).
	 */
	public String getNamespace()
	{
		String namespace = namespaceOf( prefix );

		return namespace == null ? "" : namespace;
	}


	public void setName( String prefix, String name )
	{
		// Null and empty prefixes both become null, and the rest of the class tests prefix == null
		// to mean unprefixed.
		this.prefix = prefix == null || prefix.length() == 0 ? null : prefix;
		this.name = name;
	}


	/**
	 * The nearest prefix bound to namespace in scope, or null. It is null too when the nearest
	 * binding is the default namespace, since an unprefixed name is then in it.
	 */
	public String getPrefix( String namespace )
	{
		String prefix = findPrefix( namespace, true );

		return prefix == null || prefix.length() == 0 ? null : prefix;
	}


	public String getNamespacePrefix( String namespace )
	{
		return getPrefix( namespace );
	}


	/**
	 * The prefix bound to namespace in scope (not the default namespace: attributes need a
	 * prefix). With none, declares defaultPrefix here, or defaultPrefix1, 2, ... if that is
	 * bound to another namespace, and returns it.
	 */
	public String getPrefix( String namespace, String defaultPrefix )
	{
		String prefix = findPrefix( namespace, false );

		if ( prefix != null )
		{
			return prefix;
		}

		prefix = defaultPrefix;
		// namespaceOf is non-null for any prefix bound anywhere in scope, document tables
		// included, so the loop tries defaultPrefix, then defaultPrefix1, defaultPrefix2 and so on
		// until one is free. For example, when ns is already bound elsewhere, getPrefixedQName
		// gets ns1.
		for ( int i = 1; namespaceOf( prefix ) != null; i++ )
		{
			prefix = defaultPrefix + i;
		}
		// The declaration is put on this element, so it covers only this element and its
		// descendants.
		setAttribute( "xmlns:" + prefix, namespace );

		return prefix;
	}


	/**
	 * "prefix:localName" valid in an attribute value here, declaring a prefix (ns, ns1, ...) if
	 * the namespace has none in scope.
	 */
	public String getPrefixedQName( String namespace, String localName )
	{
		if ( namespace == null || namespace.length() == 0 )
		{
			return localName;
		}

		return getPrefix( namespace, "ns" ) + ":" + localName;
	}


	// QName string: namespaceURI + ":" + localName, split at the last ':'; no namespace gives ":" + localName.
	public String getQName( String prefixedName )
	{
		if ( prefixedName == null )
		{
			return null;
		}

		String prefix = prefixOf( prefixedName );
		String namespace = namespaceOf( prefix );

		// an unprefixed name takes the default namespace, else none; an unbound prefix is kept as written
		if ( namespace == null )
		{
			return prefix == null ? ":" + prefixedName : prefixedName;
		}

		// For example, "p:Req" with p bound to "urn:a" gives "urn:a:Req". Unprefixed "Req" under a
		// default namespace "urn:d" gives "urn:d:Req", and without a default it gives ":Req".
		return namespace + ":" + localOf( prefixedName );
	}


	/**
	 * The namespace bound to prefix (null: the default namespace) in scope, or null.
	 */
	String namespaceOf( String prefix )
	{
		// The xml prefix is answered before the scope is consulted, so it resolves without any
		// declaration and cannot be rebound here.
		if ( "xml".equals( prefix ) )
		{
			return XML_NAMESPACE;
		}

		return lookup( scope( true ), prefix == null ? "" : prefix );
	}


	/**
	 * The declarations in scope here, nearest first, as String[] { prefix ("" for the default),
	 * namespace }; with outer, followed by the document's potential prefixes and parse context.
	 */
	Vector scope( boolean outer )
	{
		Vector scope = new Vector();

		// Walking from this element upward puts nearer declarations first, which makes the first
		// match in lookup the binding in effect.
		for ( Parent node = this; node != null; node = node.parent )
		{
			if ( node instanceof Element )
			{
				Vector attributes = ((Element)node).attributes;

				for ( int i = 0; i < attributes.size(); i++ )
				{
					String[] attribute = (String[])attributes.elementAt( i );

					if ( isDeclaration( attribute[ 0 ] ) )
					{
						// localOf( "xmlns" ) is "xmlns" itself, which marks the default
						// declaration, while "xmlns:a" yields "a".
						scope.addElement( new String[] { localOf( attribute[ 0 ] ).equals( "xmlns" ) ? "" : localOf( attribute[ 0 ] ), attribute[ 1 ] } );
					}
				}
			}
			else if ( outer )
			{
				// The document tables follow all element declarations, so any element declaration
				// overrides them. Without outer they are left out, which is how callers tell
				// prefixes declared by elements from prefixes the document resolves.
				add( scope, ((Document)node).potentials );
				add( scope, ((Document)node).context );
			}
		}

		return scope;
	}


	private static void add( Vector scope, Hashtable table )
	{
		if ( table == null )
		{
			return;
		}

		for ( Enumeration keys = table.keys(); keys.hasMoreElements(); )
		{
			Object key = keys.nextElement();
			Object namespace = table.get( key );

			if ( namespace != null )
			{
				scope.addElement( new String[] { (String)key, (String)namespace } );
			}
		}
	}


	private static String lookup( Vector scope, String prefix )
	{
		for ( int i = 0; i < scope.size(); i++ )
		{
			String[] declaration = (String[])scope.elementAt( i );

			if ( declaration[ 0 ].equals( prefix ) )
			{
				return declaration[ 1 ];
			}
		}

		return null;
	}


	/**
	 * The nearest prefix ("" for the default) bound to namespace and not hidden by a nearer
	 * declaration of the same prefix, or null.
	 */
	private String findPrefix( String namespace, boolean allowDefault )
	{
		Vector scope = scope( true );

		for ( int i = 0; i < scope.size(); i++ )
		{
			String[] declaration = (String[])scope.elementAt( i );

			// The last test rejects a shadowed binding. With an outer xmlns:a="urn:1" and a nearer
			// xmlns:a="urn:2", a search for urn:1 finds a, but the lookup of a gives urn:2, so a
			// is skipped. When allowDefault is false the empty prefix is skipped, because
			// unprefixed attributes are in no namespace.
			if ( declaration[ 1 ].equals( namespace ) && (allowDefault || declaration[ 0 ].length() > 0) && declaration[ 1 ].equals( lookup( scope, declaration[ 0 ] ) ) )
			{
				return declaration[ 0 ];
			}
		}

		return null;
	}


	static String prefixOf( String qname )
	{
		int colon = qname.indexOf( ':' );

		// A leading colon (colon at 0) also gives no prefix, which matches the ":local" form that
		// getQName produces.
		return colon <= 0 ? null : qname.substring( 0, colon );
	}


	static String localOf( String qname )
	{
		// With no colon, indexOf gives -1 and the whole name is returned.
		return qname.substring( qname.indexOf( ':' ) + 1 );
	}


	private static boolean isDeclaration( String name )
	{
		// Only the exact name xmlns or a name starting with xmlns: counts, so an attribute such as
		// xmlnsx is an ordinary one.
		return name.equals( "xmlns" ) || name.startsWith( "xmlns:" );
	}

	//--------------------------------------------------------------
	// attributes
	//--------------------------------------------------------------

	/**
	 * The value of the attribute with exactly this (qualified) name, or null.
	 */
	public String getAttributeValue( String name )
	{
		String[] attribute = attribute( name );

		return attribute == null ? null : attribute[ 1 ];
	}


	/**
	 * The value of the attribute with this namespace URI (null or "": unprefixed) and local
	 * name, or null.
	 */
	public String getAttributeValue( String namespace, String name )
	{
		String uri = namespace == null ? "" : namespace;

		for ( int i = 0; i < attributes.size(); i++ )
		{
			String[] attribute = (String[])attributes.elementAt( i );
			String prefix = prefixOf( attribute[ 0 ] );

			// Declarations are never matched. An unprefixed attribute is in no namespace whatever
			// the default is, so it matches only when uri is empty. An unbound prefix resolves to
			// null and matches nothing.
			if ( !isDeclaration( attribute[ 0 ] ) && name.equals( localOf( attribute[ 0 ] ) ) && uri.equals( prefix == null ? "" : namespaceOf( prefix ) ) )
			{
				return attribute[ 1 ];
			}
		}

		return null;
	}


	/**
	 * Like getAttributeValue( name ), but with no exact match it takes the first attribute with
	 * that local name, so "arraySize" also finds "enc:arraySize".
	 */
	public String getAttribute( String name )
	{
		String value = getAttributeValue( name );

		// The fallback excludes declarations and stops at the first local-name match.
		for ( int i = 0; value == null && i < attributes.size(); i++ )
		{
			String[] attribute = (String[])attributes.elementAt( i );

			if ( !isDeclaration( attribute[ 0 ] ) && name.equals( localOf( attribute[ 0 ] ) ) )
			{
				value = attribute[ 1 ];
			}
		}

		return value;
	}


	public boolean hasAttribute( String name )
	{
		return attribute( name ) != null;
	}


	/**
	 * Sets the attribute with this qualified name, in place if it exists; a null value removes it.
	 */
	public void setAttribute( String name, String value )
	{
		String[] attribute = attribute( name );

		if ( value == null )
		{
			// Removing an absent attribute changes nothing, since removeElement( null ) finds no
			// element.
			attributes.removeElement( attribute );
		}
		else if ( attribute != null )
		{
			// Updating in place keeps the attribute's position in the written output.
			attribute[ 1 ] = value;
		}
		else
		{
			attributes.addElement( new String[] { name, value } );
		}
	}


	public void setAttribute( String prefix, String name, String value )
	{
		// A null prefix gives the bare name. The attribute is found only by this composed string,
		// not by namespace.
		setAttribute( prefix == null ? name : prefix + ":" + name, value );
	}


	private String[] attribute( String name )
	{
		for ( int i = 0; i < attributes.size(); i++ )
		{
			String[] attribute = (String[])attributes.elementAt( i );

			if ( attribute[ 0 ].equals( name ) )
			{
				return attribute;
			}
		}

		return null;
	}

	//--------------------------------------------------------------
	// children
	//--------------------------------------------------------------

	public Element addElement( String prefix, String name )
	{
		Element element = new Element();
		element.setName( prefix, name );
		append( element );

		return element;
	}


	/**
	 * Appends element as the last child, detaching it from any parent it has.
	 */
	public void addElement( Element element )
	{
		append( element );
	}


	/**
	 * The first child element with this local name, whatever its prefix, or null.
	 */
	public Element getElement( String name )
	{
		Elements elements = elements( name );

		return elements.hasMoreElements() ? elements.next() : null;
	}


	public Elements getElements( String name )
	{
		return elements( name );
	}


	public Element getParentElement()
	{
		return parent instanceof Element ? (Element)parent : null;
	}


	/**
	 * The text of the first child element with this local name, or null if there is none.
	 */
	public String getTextString( String name )
	{
		Element element = getElement( name );

		return element == null ? null : element.getTextString();
	}


	/**
	 * The text of this element, without that of its child elements.
	 */
	public String getTextString()
	{
		StringBuffer text = new StringBuffer();
		for ( int i = 0; i < children.size(); i++ )
		{
			if ( children.elementAt( i ) instanceof String )
			{
				// Text chunks are joined in order and nested elements contribute nothing, so
				// <a>x<b>y</b>z</a> gives "xz".
				text.append( children.elementAt( i ) );
			}
		}

		return text.toString();
	}


	/**
	 * Appends text as the last child.
	 */
	public void addText( String text )
	{
		append( text );
	}


	/**
	 * Appends a child element prefix:name holding text.
	 */
	public void setString( String prefix, String name, String text )
	{
		addElement( prefix, name ).append( text );
	}


	/**
	 * Puts replacement in this element's place in its parent and detaches this element, which
	 * first takes on the namespace declarations of its ancestors, so its prefixes (also those
	 * inside attribute values) keep their meaning wherever it goes.
	 */
	public void replaceWith( Element replacement )
	{
		Parent parent = this.parent;
		// This runs before detaching, while the ancestors can still be walked. Only element
		// declarations are copied, not the document tables.
		declare( scope( false ) );

		// The replacement leaves its old parent first, so when it is a sibling, the index of this
		// element is taken after that removal has shifted it.
		if ( replacement.parent != null )
		{
			replacement.parent.children.removeElement( replacement );
		}
		// Requires this element to have a parent, and the replacement takes its exact position
		// there.
		parent.children.setElementAt( replacement, parent.children.indexOf( this ) );
		replacement.parent = parent;
		this.parent = null;
	}


	/**
	 * Maps the value of every id attribute in this subtree, plain (id) or prefixed (enc:id),
	 * to its element; the first in document order wins.
	 */
	public Hashtable getIds()
	{
		Hashtable ids = new Hashtable();
		addIds( ids );

		return ids;
	}


	private void addIds( Hashtable ids )
	{
		for ( int i = 0; i < attributes.size(); i++ )
		{
			String[] attribute = (String[])attributes.elementAt( i );

			// Matches id under any prefix, and containsKey keeps the first element in this
			// pre-order walk for a repeated value.
			if ( !isDeclaration( attribute[ 0 ] ) && localOf( attribute[ 0 ] ).equals( "id" ) && !ids.containsKey( attribute[ 1 ] ) )
			{
				ids.put( attribute[ 1 ], this );
			}
		}

		for ( int i = 0; i < children.size(); i++ )
		{
			if ( children.elementAt( i ) instanceof Element )
			{
				((Element)children.elementAt( i )).addIds( ids );
			}
		}
	}

	//--------------------------------------------------------------
	// writing
	//--------------------------------------------------------------

	/**
	 * Puts into declarations each prefix this subtree uses, in a name or at the start of an
	 * attribute value such as "xsd:int", that no element declares but the document resolves.
	 */
	void undeclared( Hashtable declarations )
	{
		Vector used = new Vector();
		if ( prefix != null )
		{
			// The trailing colon lets prefixOf extract the element prefix the same way it does
			// from attribute names and values.
			used.addElement( prefix + ":" );
		}

		for ( int i = 0; i < attributes.size(); i++ )
		{
			String[] attribute = (String[])attributes.elementAt( i );

			if ( !isDeclaration( attribute[ 0 ] ) )
			{
				used.addElement( attribute[ 0 ] );
				// Values are scanned too, because a value such as xsd:int names a prefix. A value
				// whose text before its first colon is bound nowhere is ignored by the check
				// below.
				used.addElement( attribute[ 1 ] );
			}
		}

		Vector scope = scope( false );
		for ( int i = 0; i < used.size(); i++ )
		{
			String prefix = prefixOf( (String)used.elementAt( i ) );

			// A prefix qualifies when no element from here upward declares it but namespaceOf
			// still resolves it through the document tables, and xml is always excluded.
			if ( prefix != null && !prefix.equals( "xml" ) && lookup( scope, prefix ) == null && namespaceOf( prefix ) != null )
			{
				// One table serves the whole tree, so each such prefix is declared once, on the
				// root.
				declarations.put( prefix, namespaceOf( prefix ) );
			}
		}

		for ( int i = 0; i < children.size(); i++ )
		{
			if ( children.elementAt( i ) instanceof Element )
			{
				((Element)children.elementAt( i )).undeclared( declarations );
			}
		}
	}


	void write( StringBuffer out, CharsetEncoder encoder, Hashtable declarations )
	{
		String qname = prefix == null ? name : prefix + ":" + name;
		out.append( '<' ).append( qname );

		for ( int i = 0; i < attributes.size(); i++ )
		{
			String[] attribute = (String[])attributes.elementAt( i );
			out.append( ' ' ).append( attribute[ 0 ] ).append( "=\"" );
			escape( out, encoder, attribute[ 1 ], true );
			out.append( '"' );
		}

		// Only the root receives the collected declarations, since each child is called with an
		// empty table.
		for ( Enumeration keys = declarations.keys(); keys.hasMoreElements(); )
		{
			String key = (String)keys.nextElement();
			out.append( " xmlns:" ).append( key ).append( "=\"" );
			escape( out, encoder, (String)declarations.get( key ), true );
			out.append( '"' );
		}

		// An element with no children at all, not even an empty text, is written self-closed.
		if ( children.isEmpty() )
		{
			out.append( "/>" );
			return;
		}

		out.append( '>' );
		for ( int i = 0; i < children.size(); i++ )
		{
			Object child = children.elementAt( i );

			if ( child instanceof Element )
			{
				((Element)child).write( out, encoder, new Hashtable() );
			}
			else
			{
				escape( out, encoder, (String)child, false );
			}
		}
		out.append( "</" ).append( qname ).append( '>' );
	}


	/**
	 * Escapes markup, and characters the output encoding cannot carry, as character references.
	 */
	private static void escape( StringBuffer out, CharsetEncoder encoder, String text, boolean attribute )
	{
		for ( int i = 0; i < text.length(); i++ )
		{
			char c = text.charAt( i );

			if ( c == '&' )
			{
				out.append( "&amp;" );
			}
			else if ( c == '<' )
			{
				out.append( "&lt;" );
			}
			else if ( c == '>' )
			{
				out.append( "&gt;" );
			}
			else if ( c == '\r' || attribute && (c == '"' || c == '\n' || c == '\t') )
			{
				// Carriage returns are always written as references. In attributes, quote, newline
				// and tab are too, since otherwise a parser would end the value or normalize them
				// to spaces. For example, a tab in a value becomes &#9;.
				out.append( "&#" ).append( (int)c ).append( ';' );
			}
			else if ( c < 0x80 || encoder.canEncode( c ) )
			{
				// ASCII is always written as is, and other characters only when the encoder can
				// carry them.
				out.append( c );
			}
			else
			{
				// codePointAt joins a surrogate pair into one code point, and the index then skips
				// the low surrogate, so the pair yields a single reference. For example, U+1F600
				// becomes &#128512;.
				int code = text.codePointAt( i );
				out.append( "&#" ).append( code ).append( ';' );
				i += Character.charCount( code ) - 1;
			}
		}
	}
}
