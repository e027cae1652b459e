/*
 * Describes an XSD complexType bound to a Java class. It holds one content model, its attributes
 * and attribute groups, an optional anyAttribute handler and a factory that creates instances
 * during reading. A type comes either from a schema element through readSchema or from a Java
 * class. In the class case getModel lazily derives the model: a ComplexContent extending the
 * superclass's type, or a Sequence of the class's fields. Writing schema, generating Java source,
 * serializing and deserializing all walk the model, attributes, attribute groups and handler.
 * readObject first makes sure an instance exists. model and resolvedChildType form the lazily
 * resolved shared state.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.any.AnyAttributeHandler;
import electric.xml.io.complex.factories.CustomFactory;
import electric.xml.io.complex.factories.DefaultFactory;
import electric.xml.io.mapping.IMapConstants;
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
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Vector;

/*************************************************************************
* ComplexType
*
* When dominant, fields are determined by the java fields.
*
* The fields from every superclass are added as local fields	
*
* The default mapping of the java fields uses an <xsd:sequence>
*
* Can map to a modelGroup except for complexContent
*************************************************************************/

public class ComplexType extends Type implements IMapConstants
{
	/*************************************************************************
	* ComplexType
	*
	* Creates a shell
	*************************************************************************/
	
	public ComplexType()
	{
		// Only the factory is set; schema, name and Java class are left for later setters.
		factory = new DefaultFactory( this );
	}
	
	/*************************************************************************
	* ComplexType
	*************************************************************************/

	public ComplexType( Schema schema, String name, Element element ) throws SchemaException
	{
		// The Java name is derived from the namespace and given name before readSchema runs, so a
		// class attribute in the mapping namespace read there replaces it.
		setSchema( schema );
		if ( name != null )
			setJavaName( Mappings.getJavaName( getNamespace(), name ) );
		
		readSchema( element );
		// The name passed in replaces whatever readSchema took from the element's name attribute.
		// The factory is not set here because readSchema sets it at its end.
		setName( name );
	}

	/*************************************************************************
	* ComplexType
	*
	* Creates a ComplexType from a java class
	*************************************************************************/

	public ComplexType( Schema schema, String name, Class javaClass )
	{
		// No model is built now; getModel derives one from javaClass on first use.
		setSchema( schema );
		setName( name );
		setJavaClass( javaClass );
		// An abstract Java class yields abstract="true" in written schema and an abstract class in
		// generated Java.
		isAbstract = Modifier.isAbstract( javaClass.getModifiers() );
		factory = new DefaultFactory( this );	
	}
	
	/*************************************************************************
	* ComplexType
	*
	* Creates an Anonymous Type
	* complexType without a name
	*************************************************************************/
	
	public ComplexType( Schema schema )
	{
		// Calls the superclass directly because there is no model or attribute to propagate yet.
		// Being anonymous makes writeSchema omit the name unless mapping is included.
		super.setSchema( schema );
		setAnonymous( true );
		factory = new DefaultFactory( this );
	}
	
	/*************************************************************************
	* getRuntimeType
	*
	* @param <code>Object</code> 
	* @return <code>Type</code>
	* @exception <code>SchemaException</code>
	*************************************************************************/
	
	public Type getRuntimeType( Object object, Namespaces namespaces ) throws SchemaException
	{
		// The type is looked up from the object's concrete class rather than this declared type,
		// so a subclass instance gets its own type.
		return getType( object.getClass() );
	}
	
	/*************************************************************************
	* toString
	*************************************************************************/
	
	public String toString()
	{
		return "ComplexType( " + getQName() + " )";
	}
	
	/*************************************************************************
	* getModel
	*
	* Get the model for this class
	*************************************************************************/

	public synchronized IModel getModel() throws SchemaException
	{
		// Types read from a schema never pass this check into derivation, because readSchema sets
		// the flag.
		if ( resolvedChildType )
			return model;
		
		resolvedChildType = true;
		// Requires a Java class. The derived model is either an extension of the superclass's type
		// or a flat sequence of this class's fields.
		Class superclass = getJavaClass().getSuperclass();
		// For example, a class B extending A gets a ComplexContent whose base is A's type and
		// whose model is an All of B's fields. A class extending Object directly gets a Sequence
		// instead.
		if ( superclass != null && !superclass.equals( Object.class ) )
		{
			ComplexContent content = new ComplexContent( this );
			content.setBaseType( superclass );
			// model is necessarily null here because setModel and replaceModel set the flag, so
			// this setModel call never throws.
			setModel( content );
		}
		else
		{
			Sequence sequence = new Sequence( this );
			sequence.setElements( getJavaClass() );
			setModel( sequence );
		}
		
		return model;
	}
	
	/*************************************************************************
	* setModel
	*
	* set the model for this complexType
	*************************************************************************/

	public void setModel( IModel model ) throws SchemaException
	{
		// Refuses a second model. This is what makes readSchema fail on a complexType holding two
		// model children, for example both sequence and choice.
		if ( this.model != null )
			throw new SchemaException( "complexType " + getQName() + " cannot contain multiple model groups." );
		
		this.model = model;
		resolvedChildType = true;
	}
	
	/*************************************************************************
	* replaceModel
	*
	* replace model
	*************************************************************************/

	public void replaceModel( IModel model )
	{
		// Bypasses the single-model check, so callers can swap a model that is already set.
		this.model = model;
		resolvedChildType = true;
	}	
	
	/*************************************************************************
	* setSchema
	*
	* Used when copying a type
	*************************************************************************/

	public void setSchema( Schema schema )
	{
		// The model gets the new schema before the superclass does, and only when already
		// resolved, so copying never triggers lazy derivation.
		try
		{
			if ( resolvedChildType && model != null  )
				getModel().setSchema( schema );
		}
		catch ( SchemaException e )
		{
			// The failure is printed and swallowed, so the schema and attributes below are still
			// updated.
			e.printStackTrace();
		}
		
		super.setSchema( schema );
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].setSchema( schema );			
	}
	
	/*************************************************************************
	* addAttribute
	*************************************************************************/

	public void addAttribute( SchemaAttribute attribute )
	{
		// Appends without a name check; getSchemaEntry returns the first matching name.
		attributes = (SchemaAttribute[] )ArrayUtil.addElement( attributes, attribute );
	}

	/*************************************************************************
	* getAttributes
	*************************************************************************/

	public SchemaAttribute[] getAttributes()
	{
		// Returns the field itself, never null.
		return attributes;
	}

	/*************************************************************************
	* addAttributeGroup
	*************************************************************************/

	public void addAttributeGroup( AttributeGroup group )
	{
		// Replaces the array with the extended one returned by ArrayUtil.addElement.
		attributeGroups = (AttributeGroup[] )ArrayUtil.addElement( attributeGroups, group );
	}
	
	/*************************************************************************
	* getAttributeGroups
	*************************************************************************/

	public AttributeGroup[] getAttributeGroups()
	{
		// Returns the field itself, never null.
		return attributeGroups;
	}
	
	/*************************************************************************
	* hasAttributes
	*************************************************************************/

	public boolean hasAttributes()
	{
		// Counts direct attributes and attribute groups. Attributes inside the model and the
		// anyAttribute handler are not considered.
		if ( attributes.length > 0 )
			return true;
		
		for ( int i=0; i<attributeGroups.length; i++ )
			if ( attributeGroups[i].hasAttributes() )
				return true;
		
		return false;
	}
	
	/*************************************************************************
	* getSchemaEntry
	*
	* @param <code>String</code> - name of the value or attribute
	* @return <code>SchemaEntry</code> - Either a SchemaElement or SchemaAttribute, if found
	*
	* For searching for super class generics
	*************************************************************************/

	public SchemaEntry getSchemaEntry( String name ) throws SchemaException
	{
		//-----------------------------------------------------------
		// check model
		//-----------------------------------------------------------
		
		SchemaElement element = getModel() == null ? null : getModel().getSchemaElement( name );
		// Elements in the model come first, then own attributes, then group attributes, and
		// finally attributes from the model. When the model is a ComplexContent, that last lookup
		// continues into its base type, so lookups walk up the inheritance chain.
		if ( element != null )		
			return element;
	
		//-----------------------------------------------------------
		// check this type
		//-----------------------------------------------------------
		
		int length = attributes.length;
		// Matches on the exact attribute name and returns the first hit.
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
		
		// Returns null when there is no model or nothing matched.
		return getModel() == null ? null : getModel().getSchemaAttribute( name );
	}
	
	/*************************************************************************
	* writeJava
	*
	* Writes the class to a Java fragment
	*************************************************************************/
	
	public void writeJava( JavaSource source ) throws SchemaException
	{
		// The Java name is either mapped from the schema name or set by a class mapping attribute.
		String className = getJavaName();
		
		// Without a Java name no class can be generated, so generation stops.
		if ( className == null )
			throw new SchemaException( "Attempting to generate java source for a non-GLUE WSDL without a package mapping." );
		
		// A qualified name is split so the package goes on the source and only the local name is
		// declared.
		String packageName = Strings.getJavaPackage( className );
		if ( packageName != null )
		{
			source.setPackageName( packageName );
			className = Strings.getLocalJavaName( className );
		}
		
		// For a non-abstract type named Foo this produces "public class Foo".
		String declaration = "public " + (isAbstract?"abstract ":"") + "class " + className;
		source.setClass( declaration );
		
		//-----------------------------------------------------------
		// superclass
		//-----------------------------------------------------------
		
		if ( getModel() instanceof ComplexContent )	
		{
			// Only a ComplexContent model implies inheritance. The superclass is the Java name of
			// its base type.
			String superclass = ((ComplexContent)getModel()).getBaseType().getJavaName();
			String superclassPackage = Strings.getJavaPackage( superclass );
			// The superclass is shortened to its local name only when it shares the generated
			// class's package; otherwise it stays fully qualified.
			if ( superclassPackage != null && superclassPackage.equals( packageName ) )
				superclass = Strings.getLocalJavaName( superclass );
			source.setSuperclass( superclass );
		}
		
		//-----------------------------------------------------------
		// interfaces
		//-----------------------------------------------------------
		
		source.addInterface( "java.io.Serializable" );
		
		//------------------------------------------------------------
		// model, all, choice, sequence
		//------------------------------------------------------------
		
		if ( getModel() != null )
			getModel().writeJava( source );
		
		//------------------------------------------------------------
		// attributes
		//------------------------------------------------------------
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[i].writeJava( source );
		
		//------------------------------------------------------------
		// attribute groups
		//------------------------------------------------------------
		
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].writeJava( source );
		
		// The handler comes last, after the model, attributes and attribute groups have
		// contributed their members.
		if ( anyAttributeHandler != null )
			anyAttributeHandler.writeJava( source );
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
	}
	
	/*************************************************************************
	* readSchema
	*
	* - does not read baseType until asked to resolve dependencies.
	*************************************************************************/
	
	public void readSchema( Element element ) throws SchemaException
	{
		// The name comes from the attribute, but the schema constructor overrides it afterwards
		// with its own argument.
		setName( element.getAttributeValue( "name" ) );
		// abstract defaults to false when the attribute is absent.
		isAbstract = Strings.getBoolean( element.getAttributeValue( "abstract" ), false );
		
		//-----------------------------------------------------------
		// mapping stuff
		//-----------------------------------------------------------

		String className = element.getAttributeValue( SchemaProperties.getTmeMap(), "class" );
		// The current isDominant value is the default when the mapping attribute is absent.
		boolean dominant = Strings.getBoolean( element.getAttributeValue( SchemaProperties.getTmeMap(), "dominant" ), isDominant() );
		setDominant( dominant );
		
		// An explicit class mapping replaces any Java name derived earlier.
		if ( className != null )
			setJavaName( className );
		
		//--------------------------------------------------------------
		// elements
		//--------------------------------------------------------------

		Elements kids = element.getElements();
		// Children are handled in document order. A second model child makes setModel throw.
		while ( kids.hasMoreElements() )
		{
			Element child = kids.next();
			if ( child.getName().equals( "all" ) )
			{
				setModel( new All( this, child ) );
				continue;
			}
			
			// Annotations are skipped and are not written back by writeSchema.
			if ( child.getName().equals( "annotation" ) )
				continue;
			
			if ( child.getName().equals( "anyAttribute" ) )
			{
				// If several anyAttribute children appear, only the last handler is kept.
				anyAttributeHandler = new AnyAttributeHandler( child, this );
				continue;
			}
			
			if ( child.getName().equals( "attribute" ) )
			{
				addAttribute( new SchemaAttribute( this, child ) );
				continue;
			}
			
			if ( child.getName().equals( "attributeGroup" ) )
			{
				addAttributeGroup( new AttributeGroup( this, child ) );
				continue;
			}
			
			if ( child.getName().equals( "choice" ) )
			{
				setModel( new Choice( this, child ) );
				continue;
			}	
			
			if ( child.getName().equals( "complexContent" ) )
			{
				// ComplexContent reads its own extension element and later gives writeJava its
				// superclass.
				setModel( new ComplexContent( this, child ) );
				continue;
			}
			
			if ( child.getName().equals( "group" ) )
			{
				setModel( new Group( this, child ) );
				continue;
			}
			
			if ( child.getName().equals( "sequence" ) )
			{
				setModel( new Sequence( this, child ) );
				continue;
			}
			
			if ( child.getName().equals( "simpleContent" ) )
			{
				setModel( new SimpleContent( this, child ) );
				continue;
			}
			
			// Any unrecognized child aborts reading of the whole type.
			throw new SchemaException( "<complexType> " + getQName() + " must currently be followed by <all>, <annotation>, <anyAttribute>, <attribute>, <attributeGroup>, <choice>, <complexContent>, <group>, <sequence> or <simpleContent>" );
		}
		// Set even without a model child, so getModel returns null rather than deriving a model
		// from the Java class.
		resolvedChildType = true;
		
		//--------------------------------------------------------------
		// factory
		//--------------------------------------------------------------
		
		String customFactoryClass = element.getAttributeValue( SchemaProperties.getTmeMap(), "factory" );
		// The mere presence of the factory mapping attribute selects CustomFactory, which receives
		// the whole element. Otherwise DefaultFactory is used.
		if ( customFactoryClass != null )
		{
			factory = new CustomFactory( this, element );
		}
		else
		{
			factory = new DefaultFactory( this );
		}
	}
	
	/*************************************************************************
	* writeSchema
	*
	* Writes the content
	*************************************************************************/

	public void writeSchema( Element element ) throws SchemaException
	{
		// The plain form omits mapping attributes and anonymous names.
		writeSchema( element, false );
	}
	
	/*************************************************************************
	* writeSchema
	*
	* @param Extended Schema should be used
	*************************************************************************/

	public void writeSchema( Element element, boolean includeMapping ) throws SchemaException
	{
		// A new complexType element is always added under the given element.
		Element complexType = element.addElement( getXSDPrefix( element ), "complexType" );
		
		// Named types get their name, and anonymous ones get it only when mapping is included, so
		// the class mapping can be tied to a name.
		if ( getName() != null && (!isAnonymous() || includeMapping) )
			complexType.setAttribute( "name", getName() );
		
		// Written only when true, so a missing attribute reads back as false.
		if ( isAbstract )
			complexType.setAttribute( "abstract", "true" );
		
		//-----------------------------------------------------------
		// mapping stuff
		//-----------------------------------------------------------
		
		if ( includeMapping )
		{
			// The class is recorded under the prefix getPrefix finds for the mapping namespace,
			// which readSchema reads back.
			complexType.setAttribute( complexType.getPrefix( SchemaProperties.getTmeMap(), "map" ), "class", getJavaName() );
		}

		//-----------------------------------------------------------
		// model
		// all, choice, complexContent, sequence, simpleContent
		//-----------------------------------------------------------
		
		if ( getModel() != null )
			getModel().writeSchema( complexType, includeMapping );

		//-----------------------------------------------------------
		// attributeGroups
		//-----------------------------------------------------------
	
		for ( int i=0; i<attributeGroups.length; i++ )
			attributeGroups[i].writeSchema( complexType, includeMapping );		

		//-----------------------------------------------------------
		// attributes
		//-----------------------------------------------------------
		
		for ( int i=0; i<attributes.length; i++ )
			attributes[ i ].writeSchema( complexType, includeMapping );
		
		// anyAttribute is written last, after the model, attribute groups and attributes.
		if ( anyAttributeHandler != null )
			anyAttributeHandler.writeSchema( complexType, includeMapping );
	}

	/*************************************************************************
	* writeObject
	*************************************************************************/
	
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// With a ComplexContent model, the base type's content is written before this type's own
		// extension content.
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
		// An object already in the value is filled in place. This is how a ComplexContent passes a
		// subclass instance down to its base type.
		if ( value.getObject() == null )
		{
			// The factory chosen in the constructor or readSchema creates the instance and may use
			// the reader.
			value.setObject( factory.newInstance( reader ) );
		}
		
		// The model, attributes, attribute groups and handler then fill the same instance in turn.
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
	
	private IModel	model;
	/**
	 * Both arrays start empty and are replaced on each addition, never null.
	 */
	private SchemaAttribute[] attributes 		 = new SchemaAttribute[0];
	private AttributeGroup[] attributeGroups = new AttributeGroup[0];
	/**
	 * Once true, getModel returns model as is, even when it is null.
	 */
	private boolean resolvedChildType;
	/**
	 * Read from the schema attribute or the Java class modifiers.
	 */
	private boolean isAbstract;
	/**
	 * Set by every constructor except the schema one, which gets it from readSchema.
	 */
	private IFactory factory;
	
	/**
	 * Null unless the schema had an anyAttribute child; each use checks for null.
	 */
	private AnyAttributeHandler	anyAttributeHandler;
}
