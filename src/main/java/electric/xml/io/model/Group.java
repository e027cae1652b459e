/*
 * Resolves a reference to a named model group into an All, Choice or Sequence built from the
 * group's definition. Every IModel call is then forwarded to that one model. The static
 * getDefinition does the ref lookup both for this class and for AttributeGroup.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/*************************************************************************
* Group
*
* Maps to an <xsd:group ref="..."> element: the model of the named group,
* read for the owning complexType. It is written back as that model.
*************************************************************************/

public class Group implements IModel
{
	/*************************************************************************
	* Group
	*************************************************************************/

	public Group( ComplexType complexType, Element element ) throws SchemaException
	{
		// The definition is looked up at construction, so the referenced group must already be
		// known to the owning type's Namespaces.
		Element definition = getDefinition( complexType, element );
		Elements kids = definition.getElements();
		while ( kids.hasMoreElements() )
		{
			Element child = kids.next();
			// Every child is checked and a later all, choice or sequence replaces an earlier one,
			// so the last one wins; annotations and other children are ignored.
			if ( child.getName().equals( "all" ) )
				model = new All( complexType, child );
			else if ( child.getName().equals( "choice" ) )
				model = new Choice( complexType, child );
			else if ( child.getName().equals( "sequence" ) )
				model = new Sequence( complexType, child );
		}

		// Each forwarding method below dereferences model, so a definition with no usable group is
		// rejected here instead.
		if ( model == null )
			throw new SchemaException( "<group> " + definition.getAttributeValue( "name" ) + " must currently contain <all>, <choice> or <sequence>" );
	}

	/*************************************************************************
	* getDefinition
	*
	* @return the top-level definition the element's ref attribute names
	*************************************************************************/

	static Element getDefinition( ComplexType complexType, Element element ) throws SchemaException
	{
		// The ref is required, and its prefix is resolved against the declarations in scope on
		// element.
		String ref = element.getAttributeValue( "ref" );
		if ( ref == null )
			throw new SchemaException( "<" + element.getName() + "> in type " + complexType.getQName() + " must include ref attribute" );

		// The referring element's own name, group or attributeGroup, is passed with the resolved
		// ref as the kind of definition to find.
		Element definition = complexType.getNamespaces().getDefinition( element.getName(), element.getQName( ref ) );
		if ( definition == null )
			throw new SchemaException( "<" + element.getName() + "> " + ref + " in type " + complexType.getQName() + " is not defined" );

		return definition;
	}

	public void setSchema( Schema schema )
	{
		model.setSchema( schema );
	}

	public SchemaElement getSchemaElement( String name ) throws SchemaException
	{
		return model.getSchemaElement( name );
	}

	public SchemaAttribute getSchemaAttribute( String name ) throws SchemaException
	{
		return model.getSchemaAttribute( name );
	}

	public void forceResolution() throws SchemaException
	{
		model.forceResolution();
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		model.writeJava( source );
	}

	public void addDependencies( Vector vector ) throws SchemaException
	{
		model.addDependencies( vector );
	}

	public void writeSchema( Element element, boolean includeMapping ) throws SchemaException
	{
		model.writeSchema( element, includeMapping );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		model.writeObject( writer, object );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		model.readObject( reader, value );
	}

	//==============================================================
	// PRIVATE
	//==============================================================

	private IModel model;
}
