/*
 * Collects the parts of one class as strings and puts them together only in toString, so setters
 * and adders may be called in any order and toString may be called more than once. Fields and
 * methods keep the order in which they were added.
 */
package electric.util.java;

import java.util.Vector;

/**
 * Builds the text of one Java source file: the types' writeJava methods hand it the package, the
 * class declaration, the superclass, the interfaces and the members, and toString gives the text.
 */
public class JavaSource
{
	private String packageName;
	private String declaration;
	private String superclass;
	private Vector interfaces = new Vector();
	private Vector fields = new Vector();
	private Vector methods = new Vector();


	public void setPackageName( String packageName )
	{
		this.packageName = packageName;
	}


	/**
	 * @param declaration the class declaration without extends or implements, e.g. "public class Foo"
	 */
	public void setClass( String declaration )
	{
		this.declaration = declaration;
	}


	public void setSuperclass( String superclass )
	{
		this.superclass = superclass;
	}


	public void addInterface( String name )
	{
		interfaces.addElement( name );
	}


	/**
	 * @param declaration a whole field declaration, e.g. "public String name;"
	 */
	public void addField( String declaration )
	{
		fields.addElement( declaration );
	}


	/**
	 * @param text a whole constructor or method; written after the fields, in the order added
	 */
	public void addMethod( String text )
	{
		methods.addElement( text );
	}


	/**
	 * @return the text of the source file
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// Without a package name, no package line is written, which places the class in the
		// default package.
		if( packageName != null )
			buffer.append( "package " ).append( packageName ).append( ";\n\n" );

		buffer.append( declaration );
		if( superclass != null )
			buffer.append( " extends " ).append( superclass );

		// The first interface follows " implements " and the rest follow commas, so A and B give "
		// implements A, B".
		for( int i = 0; i < interfaces.size(); i++ )
			buffer.append( i == 0 ? " implements " : ", " ).append( interfaces.elementAt( i ) );

		buffer.append( "\n{\n" );
		// Fields are indented two spaces; methods are written exactly as given, each after a blank
		// line, so they must carry their own indentation.
		for( int i = 0; i < fields.size(); i++ )
			buffer.append( "  " ).append( fields.elementAt( i ) ).append( "\n" );

		for( int i = 0; i < methods.size(); i++ )
			buffer.append( "\n" ).append( methods.elementAt( i ) ).append( "\n" );

		return buffer.append( "}\n" ).toString();
	}
}
