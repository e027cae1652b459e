/*
 * A record that MethodFinder fills; the names line up by position with the reflected method's
 * parameter types.
 */
package electric.util.reflect;

/**
 * What the source of a method tells beyond reflection: its parameter names and doc comment.
 */
public class JavaMethod
{
	private String name;
	private String[] argNames;
	private JavaComment comment;


	public JavaMethod( String name, String[] argNames, JavaComment comment )
	{
		this.name = name;
		this.argNames = argNames;
		this.comment = comment;
	}


	public String getName()
	{
		return name;
	}


	/**
	 * @return the parameter names, one a parameter, in order
	 */
	public String[] getArgNames()
	{
		// Returns the stored array itself, not a copy.
		return argNames;
	}


	/**
	 * @return the doc comment; an empty one when the method has none
	 */
	public JavaComment getComment()
	{
		return comment;
	}
}
