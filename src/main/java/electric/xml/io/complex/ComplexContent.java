/*
 * Models an XSD complexContent extension as the content model of an owning ComplexType. It holds a
 * reference to a base type, an optional model group, attributes, attribute groups and an
 * anyAttribute handler. readSchema fills these from an extension element. Otherwise getModel
 * lazily builds an All from the owner's Java class fields, and the base type is looked up from its
 * stored qualified name on first use. Reading and writing objects pass the same object first to
 * the base type and then to the model, attributes, groups and handler, in that order. The
 * synchronized getModel and setModel share the model and resolvedChildType state.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.complex.any.AnyAttributeHandler;
import electric.xml.io.model.All;
import electric.xml.io.model.AttributeGroup;
import electric.xml.io.model.Choice;
import electric.xml.io.model.Group;
import electric.xml.io.model.IModel;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaLocations;

import java.io.IOException;
import java.util.Vector;

/*************************************************************************
* <code>ComplexContent</code>
*
* Complex data extending a base type
*
* Maps to an <code>&lt;xsd:complexContent&gt;</code> element
*************************************************************************/

public final class ComplexContent extends Type implements IModel
{
	/*************************************************************************
	* ComplexContent
	*
	* @param Element - <code>&lt;xsd:complexContent&gt;</code> for a complexType
	* @exception <code>SchemaException</code>
	*************************************************************************/

	
	public ComplexContent( ComplexType complexType, Element element ) throws SchemaException
	{
		// The owner and its schema are set before readSchema runs, because readSchema's error
		// messages and every child it constructs use complexType.
		this( complexType );
		readSchema( element );
	}

	/*************************************************************************
	* ComplexContent
	*
	* @param ComplexType - the owning complex type
	* @exception <code>SchemaException</code>
	*************************************************************************/

	public ComplexContent( ComplexType complexType ) throws SchemaException
	{
		this.complexType = complexType;
		// At this point resolvedChildType is false and both arrays are still empty, so the
		// overridden setSchema only reaches the superclass.
		setSchema( complexType.getSchema() );
	}

	/*************************************************************************
	* getModel
	*
	* All, Choice, Sequence
	*************************************************************************/

	public synchronized IModel getModel() throws SchemaException
	{
		// Once resolved, the cached model is returned even when it is null. For example,
		// readSchema with an extension holding only attributes leaves model null but resolved, so
		// no default All is built.
		if ( resolvedChildType )
			return model;
		
		//-----------------------------------------------------------
		// Default to the fields of the java class
		//-----------------------------------------------------------
		
		resolvedChildType = true;

		// Default model, used when no schema element supplied one. An example is
		// ComplexType.getModel creating this content for a Java subclass: the All then takes the
		// owner's class fields, because getJavaClass delegates to complexType.
		All all = new All( complexType );
		model = all;
		all.setElements( getJavaClass() );
		return model;
	}
	
	/*************************************************************************
	* setModel
	*************************************************************************/

	public synchronized void setModel( IModel model )
	{
		// Unlike ComplexType.setModel, this overwrites an existing model without complaint.
		this.model = model;
		resolvedChildType = true;
	}

	/*************************************************************************
	* forceResolution
	*
	* Forces full resolution of types so that any schema errors are exposed
	*************************************************************************/

	public void forceResolution()
	{
		// Each step has its own try, so a base type lookup failure does not stop model resolution.
		// SchemaExceptions are dropped here rather than propagated.
		try { getBaseType(); } catch ( SchemaException e )	{ }
		try { if ( getModel() != null ) getModel().forceResolution(); } catch ( SchemaException e )	{ }
	}
	
	/*************************************************************************
	* addAttribute
	*************************************************************************/

	public void addAttribute( SchemaAttribute attribute )
	{
		// Names are not checked for duplicates; getSchemaAttribute returns the first attribute
		// whose name matches.
		attributes = (SchemaAttribute[] )ArrayUtil.addElement( attributes, attribute );
	}

	/*************************************************************************
	* getAttributes
	*************************************************************************/

	public SchemaAttribute[] getAttributes()
	{
		// Returns the field itself, which starts as an empty array rather than null.
		return attributes;
	}

	/*************************************************************************
	* addAttributeGroup
	*************************************************************************/

	public void addAttributeGroup( AttributeGroup group )	
	{
		attributeGroups = (AttributeGroup[])ArrayUtil.addElement( attributeGroups, group );
	}
	
	/*************************************************************************
	* getAttributeGroups
	*************************************************************************/

	public AttributeGroup[] getAttributeGroups()
	{
		return attributeGroups;
	}
	
	/*************************************************************************
	* getSchemaElement
	*
	* Searches the content model and the base type for a schema element
	*************************************************************************/

	public SchemaElement getSchemaElement( String name ) throws SchemaException
	{
		//-----------------------------------------------------------
		// check model
		//-----------------------------------------------------------
		
		SchemaElement element = getModel() == null ? null : getModel().getSchemaElement( name );
		// An element found in this extension's own model wins over one of the same name in the
		// base type.
		if ( element != null )		
			return element;
		
		//-----------------------------------------------------------
		// check base type
		//-----------------------------------------------------------
		
		if ( getBaseType() instanceof ComplexType )
		{
			// ComplexType.getSchemaEntry may return an attribute. Only a SchemaElement result is
			// accepted here, and non-complex base types are not searched.
			SchemaEntry entry = ((ComplexType)getBaseType()).getSchemaEntry( name );
			if ( entry instanceof SchemaElement )
				return (SchemaElement)entry;
		}
		// Reaching here means neither the model nor the base type matched, so this returns null.
		return element;
	}
	
	/*************************************************************************
	* getSchemaAttribute
	*	
	* Searches the content model and the base type for a schema attribute	
	*************************************************************************/

	public SchemaAttribute getSchemaAttribute( String name ) throws SchemaException
	{
		//-----------------------------------------------------------
		// check this type
		//-----------------------------------------------------------
		
		int length = attributes.length;
		// Search order is own attributes, then attribute groups, then the model, then the base
		// type. The first match in the first three stops the search.
		for ( int i=0; i<length; i++ )
			if ( attributes[i].getName().equals( name ) )
				return attributes[i];
		
		length = attributeGroups.length;
		for ( int i=0; i<length; i++ )
		{
			SchemaAttribute schemaAttribute = attributeGroups[i].getSchemaAttribute( name );
			if ( schemaAttribute != null )
				return schemaAttribute;
		}
		
		//-----------------------------------------------------------
		// check model
		//-----------------------------------------------------------
		
		SchemaAttribute attribute = getModel() == null ? null : getModel().getSchemaAttribute( name );
		
		//-----------------------------------------------------------
		// check base type
		//-----------------------------------------------------------
		
		if ( getBaseType() instanceof ComplexType )
		{
			// A matching attribute in the base type is returned even when the model already found
			// one. The model's result is only the fallback at the end.
			SchemaEntry entry = ((ComplexType)getBaseType()).getSchemaEntry( name );
			if ( entry instanceof SchemaAttribute )
				return (SchemaAttribute)entry;
		}
		return attribute;
	}
	
	/*************************************************************************
	* getBaseType
	*************************************************************************/
	
	public synchronized Type getBaseType() throws SchemaException
	{
		// Resolved on first call from the qualified name stored by readSchema, then cached. A null
		// lookup result is retried on the next call.
		if ( baseType == null )
			baseType = getNamespaces().getTypeWithQName( baseQName );
		
		return baseType;
	}
	
	/*************************************************************************
	* setBaseType
	*************************************************************************/
	
	public void setBaseType( Class javaClass ) throws SchemaException
	{
		// Resolves through the owner's namespaces. baseQName stays unset, which is harmless
		// because a non-null baseType means getBaseType never looks it up.
		baseType = complexType.getNamespaces().getTypeWithJavaClass( javaClass );
	}
	
	/*************************************************************************
	* addDependencies
	*
	* Add dependencies to a list, baseType, local elements etc...
	*************************************************************************/

	public void addDependencies( Vector vector ) throws SchemaException
	{
		//------------------------------------------------------------
		// model, all, choice, sequence
		//------------------------------------------------------------
		
		if ( getModel() != null )
			getModel().addDependencies( vector );
		
		//------------------------------------------------------------
		// attributes
		//------------------------------------------------------------
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].addDependencies( vector );
		
		//------------------------------------------------------------
		// attribute groups
		//------------------------------------------------------------
		
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].addDependencies( vector );
		
		//------------------------------------------------------------
		// extension base type
		//------------------------------------------------------------
		
		vector.addElement( getBaseType() );
	}

	/*************************************************************************
	* setSchema
	*
	* Used when copying a type
	*************************************************************************/

	public void setSchema( Schema schema )
	{
		// The superclass schema is set before children are updated. ComplexType.setSchema does the
		// reverse.
		super.setSchema( schema );
					
		try
		{
			// Checking the flag and field directly stops getModel from building a default All
			// during a copy. When both hold, getModel just returns the cached model.
			if ( resolvedChildType && model != null  )
				getModel().setSchema( schema );
		}
		catch ( SchemaException e )
		{
		}
		
		// Attribute groups are updated after attributes; both arrays are never null.
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].setSchema( schema );
		
		for ( int i=0; i<attributeGroups.length; i++ )	
			attributeGroups[i].setSchema( schema );
	}
	
	/*************************************************************************
	* readSchema
	*
	* @param Element - <code>&lt;xsd:complexContent&gt;</code> for a complexType
	* @exception <code>SchemaException</code>
	*************************************************************************/

	public void readSchema( Element element ) throws SchemaException
	{
		// Only extension is accepted, so a complexContent holding a restriction fails here.
		Element extension = element.getElement( "extension" );
		if ( extension == null )
			throw new SchemaException( "<complexContent> in type " + complexType.getQName() + " must currently be followed by <extension>" );

		// The base attribute is required because getBaseType resolves the base type from it alone.
		baseQName = extension.getAttributeValue( "base" );
		if ( baseQName == null )
			throw new SchemaException( "<extension> in type " + complexType.getQName() + " must include base attribute" );

		// The raw attribute value is passed through the extension element's getQName. The stored
		// result is what getBaseType later hands to getTypeWithQName.
		baseQName = extension.getQName( baseQName );			
	
		//--------------------------------------------------------------
		// fields
		//--------------------------------------------------------------		
		
		Elements kids = extension.getElements();
		// Later model children replace earlier ones here. No multiple-model check applies, unlike
		// ComplexType.readSchema.
		while ( kids.hasMoreElements() )
		{
			Element child = kids.next();
			if ( child.getName().equals( "all" ) )
			{
				model = new All( complexType, child );
				continue;
			}
			
			// Annotations are skipped and produce nothing when the schema is written back.
			if ( child.getName().equals( "annotation" ) )
			{
				continue;																																			
			}
			
			if ( child.getName().equals( "anyAttribute" ) )
			{
				// If several anyAttribute children appear, only the last handler is kept.
				anyAttributeHandler = new AnyAttributeHandler( child, this );
				continue;
			}

			if ( child.getName().equals( "attribute" ) )
			{
				addAttribute( new SchemaAttribute( complexType, child ) );
				continue;
			}
			
			if ( child.getName().equals( "attributeGroup" ) )
			{
				addAttributeGroup( new AttributeGroup( complexType, child ) );
				continue;
			}	
			
			if ( child.getName().equals( "choice" ) )
			{
				model = new Choice( complexType, child );
				continue;
			}

			if ( child.getName().equals( "group" ) )
			{
				model = new Group( complexType, child );
				continue;
			}			
			
			if ( child.getName().equals( "sequence" ) )
			{
				model = new Sequence( complexType, child );
				continue;
			}
			
			// Any other child name, such as restriction content, aborts the whole read.
			throw new SchemaException( "<extension> in type " + complexType.getQName() + " must currently be followed by <all>, <annotation>, <anyAttribute>, <attribute>, <attributeGroup>, <choice>, <group>, or <sequence>" );
		}
		// Set even when no model child was found, so getModel then returns null instead of
		// deriving an All from the Java class.
		resolvedChildType = true;		
	}

	/*************************************************************************
	* writeSchema
	*
	* Writes the content
	*************************************************************************/

	public void writeSchema( Element element, boolean includeMapping ) throws SchemaException
	{
		//-----------------------------------------------------------
		// <complexContent><extension base="..."> 
		//-----------------------------------------------------------
		
		String prefix = Type.getXSDPrefix( element );

		//-----------------------------------------------------------
		// make sure base type namespace is imported
		//-----------------------------------------------------------
		
		if ( !getBaseType().getNamespace().equals( getNamespace() ) )
			SchemaLocations.appendImport( element.getParentElement(), getBaseType().getNamespace(), null );
		
		// The new elements nest under the given element, which ComplexType.writeSchema passes as
		// its complexType element. The import has already been appended to that element's parent
		// when the base type's namespace differs.
		Element extension = element.addElement( prefix, "complexContent" ).addElement( prefix, "extension" );
		// The base type's name is written relative to the extension element, so its prefix fits
		// that scope.
		extension.setAttribute( "base", getBaseType().getName( extension ) );
		
		// Order is model, attribute groups, attributes, then anyAttribute. This keeps the model
		// group ahead of attribute declarations in the written extension.
		if ( getModel() != null )
			getModel().writeSchema( extension, includeMapping );
		
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].writeSchema( extension, includeMapping );
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].writeSchema( extension, includeMapping );
		
		if ( anyAttributeHandler != null )
			anyAttributeHandler.writeSchema( extension, includeMapping );
	}
	
	/*************************************************************************
	* getJavaClass
	*************************************************************************/
	
	public Class getJavaClass() throws SchemaException
	{
		// The Java class is always the owner's; this content has no class of its own.
		return complexType.getJavaClass();
	}
	
	/*************************************************************************
	* getJavaName
	*************************************************************************/

	public String getJavaName() throws SchemaException
	{
		// Delegates to the owner, as getJavaClass does.
		return complexType.getJavaName();
	}
	
	/*************************************************************************
	* writeJava
	*************************************************************************/
	
	public void writeJava( JavaSource source ) throws SchemaException
	{
		// No superclass is emitted here; ComplexType.writeJava sets it from getBaseType. Unlike
		// writeSchema, attributes come before attribute groups.
		if ( getModel() != null )
			getModel().writeJava( source );
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].writeJava( source );
	
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].writeJava( source );
		
		if ( anyAttributeHandler != null )
			anyAttributeHandler.writeJava( source );
	}
		
	/*************************************************************************
	* writeObject
	*************************************************************************/
	
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// The base type writes the inherited part of the same object first, and the extension's
		// own content follows it.
		getBaseType().writeObject( writer, object );

		if ( getModel() != null )
			getModel().writeObject( writer, object );
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].writeObject( writer, object );
	
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].writeObject( writer, object );
		
		if ( anyAttributeHandler != null )
			anyAttributeHandler.writeObject( writer, object );	
	}
	
	/*************************************************************************
	* readObject
	*************************************************************************/
	
	public void readObject( IReader reader, Value value ) throws IOException
	{
		// When reached from ComplexType.readObject, the value already holds the instance made by
		// the owner's factory. A ComplexType base therefore sees a non-null object and fills its
		// inherited fields into that instance instead of creating its own.
		getBaseType().readObject( reader, value );

		if ( getModel() != null )
			getModel().readObject( reader, value );
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].readObject( reader, value );
	
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].readObject( reader, value );
		
		if ( anyAttributeHandler != null )
			anyAttributeHandler.readObject( reader, value );	
	}
	
	//==============================================================
	// PRIVATE
	//==============================================================
	
	private ComplexType		complexType;
	/**
	 * Null until readSchema, setModel or getModel supplies one; it may stay null after readSchema.
	 */
	private IModel 			 		model;
	/**
	 * Both arrays start empty and are replaced on each addition, so loops over them never meet
	 * null.
	 */
	private SchemaAttribute		attributes[] 		 = new SchemaAttribute[0];
	private AttributeGroup		attributeGroups[] = new AttributeGroup[0];
	/**
	 * True once the model is settled; from then on getModel returns model unchanged.
	 */
	private boolean 				resolvedChildType;
	/**
	 * Either cached by getBaseType or set directly by setBaseType.
	 */
	private Type						baseType;
	/**
	 * Set only by readSchema, and used only for the lazy lookup in getBaseType.
	 */
	private String					baseQName;
	
	/**
	 * Null unless the extension had an anyAttribute child; every use checks for null.
	 */
	private AnyAttributeHandler	anyAttributeHandler;

}
