/*
 * getMethod reads the class's source as a resource and tries each occurrence of the method's name
 * until getArgNames accepts one as its declaration; getComment then takes the doc comment just
 * before that spot. Matching is purely textual, so among declarations whose parameter count and
 * simple type names agree, the first in the file wins.
 */
package electric.util.reflect;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.StringTokenizer;

/**
 * Finds the source of a method: the .java file of its class, found as a class path resource next
 * to the class file (Calculator.java beside Calculator.class; the file of the outer class for a
 * nested class). A declaration matches by name and by the simple names of its parameter types.
 */
public class MethodFinder
{
	/**
	 * @return the parameter names and doc comment of method, or null if its source is not found
	 */
	public static JavaMethod getMethod( Method method )
	{
		String file = method.getDeclaringClass().getName();
		file = file.substring( file.lastIndexOf( '.' ) + 1 );
		// For a nested class Outer$Inner, the source file is Outer.java.
		if ( file.indexOf( '$' ) >= 0 )
		{
			file = file.substring( 0, file.indexOf( '$' ) );
		}

		String source;
		try ( InputStream input = method.getDeclaringClass().getResourceAsStream( file + ".java" ) )
		{
			if ( input == null )
			{
				return null;
			}
			source = new String( input.readAllBytes(), "UTF-8" );
		}
		catch( IOException exception )
		{
			return null;
		}

		String name = method.getName();
		for ( int at = source.indexOf( name ); at >= 0; at = source.indexOf( name, at + 1 ) )
		{
			String[] argNames = getArgNames( source, at, method );
			if ( argNames != null )
			{
				return new JavaMethod( name, argNames, new JavaComment( getComment( source, at ) ) );
			}
		}

		return null;
	}


	/**
	 * @return the names of the parameters declared after the name at the index, or null if no
	 * declaration of method is there
	 */
	private static String[] getArgNames( String source, int at, Method method )
	{
		int open = at + method.getName().length();
		while ( open < source.length() && Character.isWhitespace( source.charAt( open ) ) )
		{
			open++;
		}

		int close = source.indexOf( ')', open );
		// Rejects an occurrence not followed by '(', one that is the end of a longer identifier
		// (setName inside resetName), and one inside an open block comment.
		if ( close < 0 || source.charAt( open ) != '(' || ( at > 0 && Character.isJavaIdentifierPart( source.charAt( at - 1 ) ) )
			|| source.lastIndexOf( "/*", at ) > source.lastIndexOf( "*/", at ) )
		{
			return null;
		}

		Class[] types = method.getParameterTypes();
		String[] argNames = new String[ types.length ];
		// Generics, annotations and final are removed, varargs become arrays and "int []" becomes
		// "int[]", so each parameter reads "Type name"; for example, "final List<String> names"
		// gives "List names", and a comma inside Map<K, V> no longer splits a parameter.
		String list = source.substring( open + 1, close ).replaceAll( "<[^>]*>", "" ).replace( "...", "[]" );
		list = list.replaceAll( "@\\w+", "" ).replaceAll( "\\bfinal\\b", "" ).replaceAll( "\\s*\\[", "[" );
		StringTokenizer params = new StringTokenizer( list, "," );

		if ( params.countTokens() != types.length )
		{
			return null;
		}

		for ( int i = 0; i < types.length; i++ )
		{
			String[] words = params.nextToken().trim().split( "\\s+" );
			String type = words[ 0 ].substring( words[ 0 ].lastIndexOf( '.' ) + 1 );
			// The declared type, stripped of any package, must equal getSimpleName, so
			// java.lang.String[] matches String[].
			if ( words.length != 2 || !type.equals( types[ i ].getSimpleName() ) )
			{
				return null;
			}
			argNames[ i ] = words[ 1 ];
		}

		return argNames;
	}


	/**
	 * @return the doc comment just before the declaration at the index, or null if none is there
	 */
	private static String getComment( String source, int at )
	{
		int end = source.lastIndexOf( "*/", at );
		int start = source.lastIndexOf( "/**", end );

		// A ; { or } between the comment's end and the name means the comment belongs to earlier
		// code, so no comment is returned.
		if ( end < 0 || start < 0 || source.substring( end, at ).matches( "(?s).*[;{}].*" ) )
		{
			return null;
		}

		return source.substring( start + 3, end );
	}
}
