/*
 * Models an XML Schema simpleType restriction, built either from a schema element through
 * readSchema or from a Java enumeration class through reflection. Facets are parsed into fields,
 * where null or -1 means absent, and writeSchema writes them back as facet elements. getBaseType
 * resolves the base lazily. For a restriction read from a schema it looks up the base QName, and
 * for a Java enumeration it uses the return type of the class's getValue method. When enumerations
 * is null, Java naming, class lookup and value reading and writing are handed to that base. When
 * enumerations is set, values pass through the enum class's getValue and fromString methods.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.java.JavaSource;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.mapping.IMapConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Represents an XML Schema <simpleType> <restriction>
 */

public final class Restriction extends SimpleType implements IMapConstants
{
  /**
   * Parameter signature used to look up the static fromString(String) factory on the enumeration
   * class.
   */
  private static final Class[] ONE_STRING = new Class[]{ String.class }; 
  
  /**
   * Set by readSchema, and tells getBaseType to resolve the base by QName instead of through the
   * Java enumeration class.
   */
  private boolean   readSchema;
  private SimpleType   baseType;
  private String       baseQName;
  /**
   * In the schema case this becomes true even when baseQName is null, leaving baseType null. In
   * the class case it becomes true only after a successful enum lookup.
   */
  private boolean      resolvedBaseType;
  
  /**
   * A value of -1 means the facet is absent. getFacetInt rejects negative values, so -1 never
   * clashes with a real value.
   */
  int      minLength = -1;
  /**
   * Each *Fixed flag records that readNonEnumerationFacets has already assigned its facet. When
   * the method recurses into a nested anonymous restriction, the outer reading wins, and an absent
   * outer facet also keeps the inner one from being read.
   */
  boolean  minLengthFixed;
  int      maxLength = -1;
  boolean  maxLengthFixed;
  int      length = -1;
  boolean  lengthFixed;
  String   maxExclusive;
  boolean  maxExclusiveFixed;
  String   maxInclusive;
  boolean  maxInclusiveFixed;
  String   minExclusive;
  boolean  minExclusiveFixed;
  String   minInclusive; 
  boolean  minInclusiveFixed;
  String   whiteSpace;
  boolean  whiteSpaceFixed;
  int      totalDigits = -1;
  boolean  totalDigitsFixed;
  int      fractionDigits = -1;
  boolean  fractionDigitsFixed;
  /**
   * Unlike the other facets, patterns from the outer and any nested restriction are concatenated,
   * outer first.
   */
  String[] pattern;
  /**
   * Null means the restriction is not an enumeration. Any non-null array, even an empty one,
   * switches getJavaName, getJavaClass, writeJava, readObject and isInhibit to enumeration
   * behaviour.
   */
  String[] enumerations;
  
  public Restriction()
  {
  }
  
  /**
  * construct a <restriction> for the specified class' enumeration
  */
  public Restriction( Namespaces namespaces, String namespaceURI, String name, Class javaClass )  throws SchemaException
  {
    setSchema( namespaces.findSchema( namespaceURI ));
    setName( name );
    // The Java class must be set before setEnumerationFacet, which reads its public fields.
    // readSchema stays false, so getBaseType later resolves the base through getValue.
    setJavaClass( javaClass );
    setEnumerationFacet();
  }
  
  /**
  * construct a <restriction> from the specified xml
  */
  public Restriction( Namespaces namespaces, String namespaceURI, String name, Element element )  throws SchemaException
  {
    setSchema( namespaces.findSchema( namespaceURI ));
    setName( name );
    readSchema( element );
  }

  /**
  * construct a <restriction> from the specified xml
  */
  public Restriction( Schema schema, String name, Element element )  throws SchemaException
  {
    setSchema( schema );
    setName( name );
    // The Java name comes from the Mappings entry for the target namespace, falling back to the
    // schema name. readSchema may still replace it with a class attribute.
    this.javaName = Mappings.getJavaName( schema.getTargetNamespace(), name );
    if( this.javaName == null )
      this.javaName = name;
    readSchema( element );
  }
  
  public String toString()
  {
    return "Restriction( "+getQName()+", base="+baseQName+" )";
  }
  
  public boolean isMultiReference()
  {
    try
    {
      // A base that cannot be resolved is treated as not multi-reference instead of propagating
      // the exception.
      return getBaseType().isMultiReference();
    }
    catch( SchemaException e )
    {
      return false;
    }
  }
  
  /**
   * Synchronized so concurrent callers share one resolution. Once resolvedBaseType is true, the
   * cached baseType, possibly null, is returned directly.
   */
  public synchronized SimpleType getBaseType()  throws SchemaException
  {
    if( resolvedBaseType )
      return baseType;
    
    if( readSchema )
    {
      if( baseQName != null )
        baseType = (SimpleType)getNamespaces().getTypeWithQName( baseQName );
      resolvedBaseType = true;
    }
    else
    {
      if( EnumerationUtil.isEnumeration( getJavaClass() ))
      {
        try
        {
          Method getValue = getJavaClass().getMethod( "getValue", null );
          // The base is whatever type the namespaces map to getValue's return type. For example, a
          // getValue returning String gives the type registered for String.
          baseType = (SimpleType)getNamespaces().getTypeWithJavaClass( getValue.getReturnType() );
          
          // Rebuilds enumerations from the class's fields now that the base is known.
          setFacets();
          
          resolvedBaseType = true;
        }
        catch( NoSuchMethodException e )
        {
          throw new SchemaException( "could not determine base type of enum "+getJavaClass() );
        }
      }    
    }
    return baseType;
  }
  
  private void setFacets()  throws SchemaException
  {
    // Uses the superclass accessor directly, so the check does not route back through this class's
    // getJavaClass into getBaseType while resolution is still under way.
    if( EnumerationUtil.isEnumeration( super.getJavaClass() ))
      setEnumerationFacet();
  }
  
  private void setEnumerationFacet()  throws SchemaException
  {
    // Assigning a non-null array before calling getJavaClass makes the override return the enum
    // class itself instead of delegating to getBaseType.
    enumerations = new String[0];
    Field[] fields = getJavaClass().getFields();
    
    for( int i=0; i<fields.length; i++ )
    {
      Field field = fields[ i ];
      // Only public fields whose names start with an underscore count as enumeration constants.
      // Each is read statically and its toString value is appended, in the order getFields returns
      // them.
      if( field.getName().startsWith( "_" ))
      {
        try
        {
          Object value = field.get( null );
          enumerations = (String[])ArrayUtil.addElement( enumerations, value.toString() );
        }
        catch( IllegalAccessException e )
        {
          throw new SchemaException( e.toString() );
        }
      }
    }
  }
    
  public void addDependencies( Vector vector )  throws SchemaException
  {
    // Only the base type is registered, so it is emitted before this restriction.
    vector.addElement( getBaseType() );
  }
  
  public String getJavaName()  throws SchemaException
  {
    // An enumeration keeps its own generated Java name. Other restrictions map to the base type's
    // Java name.
    if( enumerations != null )
      return super.getJavaName();
      
    return getBaseType().getJavaName();
  }
  
  public Class getJavaClass()  throws SchemaException
  {
    if( enumerations != null )
      return super.getJavaClass();
      
    return getBaseType().getJavaClass();
  }
  
  public void writeJava( JavaSource source )  throws SchemaException
  {
    // Only enumerations produce Java source, because other restrictions reuse the base type's
    // class.
    if( enumerations != null )
      writeEnumeration( source );
  }
  
  private void writeEnumeration( JavaSource source )  throws SchemaException
  {
    String javaName  = getJavaName();
    // The enumeration values are generated with the base type's Java class as their value type.
    EnumerationUtil.writeJava( source, Strings.getLocalJavaName( javaName ), Strings.getJavaPackage( javaName ), getBaseType().getJavaClass(), enumerations );
  }
  
  /**
  * return the value for this enumeration
  */
  public Object getEnumerationValue( Object enumeration )  throws IOException 
  {
    try
    { 
      // Calls the no-argument getValue on the enum instance. Any failure is logged when exception
      // logging is on, then rethrown as an IOException.
      Method getValue = getJavaClass().getMethod( "getValue", null );
      return getValue.invoke( enumeration, null );
    }
    catch( Throwable e )
    {
      if( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ))
        Log.log( ILoggingConstants.EXCEPTION_EVENT, e );
      throw new IOException( e.toString() );
    }
  }
  
  /**
  * return the enumeration for this value
  */
  public Object getEnumerationValue( String stringValue )  throws IOException 
  {
    try
    {
      // fromString is static, so it is invoked with a null target. Failures become an IOException
      // without being logged.
      Method fromString = getJavaClass().getMethod( "fromString", ONE_STRING );
      return fromString.invoke( null, stringValue );
    }
    catch( Throwable e )
    {
      throw new IOException( e.toString() );
    }
  }
  
  public void readSchema( Element element )  throws SchemaException
  {
    readSchema = true;
    
    // The element is the simpleType itself. The class and dominant attributes come from the tme
    // map namespace, and the facets come from its restriction child.
    String javaName = element.getAttributeValue( SchemaProperties.getTmeMap(), "class" );
    if( javaName != null )
      setJavaName( javaName );
      
    setDominant( Strings.getBoolean( element.getAttributeValue( SchemaProperties.getTmeMap(), "dominant" ), isDominant() ));
      
    Element restrictionElement = element.getElement( "restriction" );
    readNonEnumerationFacets( restrictionElement );
    
    //get enumerations
    this.enumerations = getFacetStringArray( "enumeration", restrictionElement );
  
    //if there are enumerations for this type and no java class was specified, set default java class name
    if( enumerations != null && javaName == null )
    {
      String mappedJavaName = Mappings.getJavaName( schema.getTargetNamespace(), name );
      if( mappedJavaName == null )
        mappedJavaName = name;
      setJavaName( mappedJavaName );
    }
  }
  
  private synchronized void readNonEnumerationFacets( Element restrictionElement )  throws SchemaException
  {
    // Synchronized because it recurses and mutates shared facet state.
    String[] patterns = getFacetStringArray( "pattern", restrictionElement );
    if( pattern == null )
    {
      this.pattern = patterns;
    }
    else if( patterns != null )
    {
      this.pattern = (String[])ArrayUtil.addElements( this.pattern, patterns );
    }
    
    if( !maxExclusiveFixed )
    {
      this.maxExclusive = getFacetString( "maxExclusive", restrictionElement );
      this.maxExclusiveFixed = true;
    }
    
    if( !minExclusiveFixed )
    {
      this.minExclusive = getFacetString( "minExclusive", restrictionElement );
      this.minExclusiveFixed = true;
    }
    
    if( !maxInclusiveFixed )
    {
      this.maxInclusive = getFacetString( "maxInclusive", restrictionElement );
      this.maxInclusiveFixed = true;
    }
    
    if( !minInclusiveFixed )
    {
      this.minInclusive = getFacetString( "minInclusive", restrictionElement );
      this.minInclusiveFixed = true;
    }
    
    if( !whiteSpaceFixed )
    {
      this.whiteSpace = getFacetString( "whiteSpace", restrictionElement );
      this.whiteSpaceFixed = true;
    }
    
    if( !maxLengthFixed )
    {
      this.maxLength = getFacetInt( "maxLength", restrictionElement );
      this.maxLengthFixed = true;
    }
    
    if( !minLengthFixed )
    {
      this.minLength = getFacetInt( "minLength", restrictionElement );
      this.minLengthFixed = true;
    }
    
    if( !lengthFixed )
    {
      this.length = getFacetInt( "length", restrictionElement );
      this.lengthFixed = true;
    }
    
    if( !totalDigitsFixed )
    {
      this.totalDigits = getFacetInt( "totalDigits", restrictionElement );
      this.totalDigitsFixed = true;
    }
    
    if( !fractionDigitsFixed )
    {
      this.fractionDigits = getFacetInt( "fractionDigits", restrictionElement );
      this.fractionDigitsFixed = true;
    }
    
    // Overwritten on every recursion. With a nested anonymous restriction, the inner element's
    // base becomes this restriction's base, while the outer facets stay fixed.
    baseQName = restrictionElement.getAttributeValue( "base" );
    if( baseQName == null )
    {
      // without a base, the facets are read from a nested anonymous <simpleType> <restriction>
      Parent parent = restrictionElement.getElement( SchemaProperties.getDefaultSchema(), "simpleType" );
      if( parent == null )
        throw new SchemaException( "restriction "+name+" is missing base" );
        
      restrictionElement = parent.getElement( SchemaProperties.getDefaultSchema(), "restriction" );
      if( restrictionElement == null )
        throw new SchemaException( "simpleType restriction currently only supports nested anonymous restrictions." );
        
      readNonEnumerationFacets( restrictionElement );
    }
    else
    {
      // Turns the prefixed attribute value into the QName form that getBaseType looks up in the
      // namespaces.
      baseQName = restrictionElement.getQName( baseQName );
    }
  }
  
  public void writeSchema( Element parent )  throws SchemaException
  {
    writeSchema( parent, false );
  }
  
  public void writeSchema( Element parent, boolean writeExtraInfo )  throws SchemaException
  {
    String xsdPrefix = Type.getXSDPrefix( parent );
    
    // The XSD prefix is taken from the parent, so the output reuses whatever prefix that document
    // already binds.
    Element simpleType = parent.addElement( xsdPrefix, "simpleType" );
    if( getName() != null )
      simpleType.setAttribute( "name", getName() );
      
    if( writeExtraInfo && enumerations != null )
      simpleType.setAttribute( simpleType.getPrefix( SchemaProperties.getTmeMap(), "map" ), "class", getJavaName() );
      
    Element restriction = simpleType.addElement( xsdPrefix, "restriction" );
    // The base name is computed relative to the restriction element, so its prefix matches
    // declarations in scope there.
    restriction.setAttribute( "base", getBaseType().getName( restriction )  );
      
    // Each writeFacet overload skips absent values, so only facets that were present produce
    // elements.
    writeFacet( "enumeration", restriction, enumerations );
    writeFacet( "pattern", restriction, pattern );
    
    writeFacet( "maxExclusive", restriction, maxExclusive );
    writeFacet( "minExclusive", restriction, minExclusive );
    writeFacet( "maxInclusive", restriction, maxInclusive );
    writeFacet( "minInclusive", restriction, minInclusive );
    writeFacet( "whiteSpace", restriction, whiteSpace );
    writeFacet( "maxLength", restriction, maxLength );
    writeFacet( "minLength", restriction, minLength );
    writeFacet( "length", restriction, length );
    writeFacet( "totalDigits", restriction, totalDigits );
    writeFacet( "fractionDigits", restriction, fractionDigits );
  }
  
  public void writeObject( IWriter writer, Object object )  throws IOException
  {
    // write out enumerations using their string value
    if( EnumerationUtil.isEnumeration( object.getClass() ))
      writer.writeText( getEnumerationValue( object ).toString() );
    else
      getBaseType().writeObject( writer, object );
  }
  
  public void readObject( IReader reader, Value value )  throws IOException
  {
    // The text is read before choosing a branch. For an enumeration it is turned into the enum
    // instance through fromString.
    String stringValue = reader.readText();
    if( enumerations != null )
    {
      value.setObject( getEnumerationValue( stringValue ));
    }
    else
    {
      getBaseType().readObject( reader, value );
    }
  }
  
  /**
   * Returns -1 when the facet is absent. A present value must parse as an int of at least 0 (1 for
   * totalDigits), and a second occurrence of the facet is an error.
   */
  private int getFacetInt( String name, Element restrictionElement )  throws SchemaException
  {
    int  facet = -1;
    Elements iter = restrictionElement.getElements( name );
    if( iter.hasMoreElements() )
    {
      // A non-numeric or missing value attribute makes parseInt throw NumberFormatException
      // instead of SchemaException. For example, value="5" gives 5, and totalDigits value="0" is
      // rejected below.
      facet = Integer.parseInt( iter.next().getAttributeValue( "value" ));
      
      if( facet < 0 || ( facet == 0 && name.equals( "totalDigits" ) ) )
        throw new SchemaException( name+" in restriction "+getQName()+" is invalid." );

      if( iter.hasMoreElements() )
        throw new SchemaException( "more than one "+name+" in restriction "+getName() );
    }
    
    return facet;
  }
  
  /**
  * a restriction is inhibited unless it defines enumerations.
  */
  public boolean isInhibit()
  {
    return enumerations == null;
  }
  
  private String getFacetString( String name, Element restrictionElement )  throws SchemaException
  {
    String   value = null;
    Elements iter  = restrictionElement.getElements( name );
    if( iter.hasMoreElements() )
    {
      value = iter.next().getAttributeValue( "value" );
      // An empty value attribute is rejected, and so is a second occurrence of the same facet.
      if( value.length() < 1 )
        throw new SchemaException( name+" in restriction "+getName()+" is invalid." );
      
      if( iter.hasMoreElements() )
        throw new SchemaException( "more than one "+name+" in restriction "+getName() );
    }
    return value;
  }
  
  private String[] getFacetStringArray( String name, Element restrictionElement )
  {
    String[] facet = null;
    Elements iter = restrictionElement.getElements( name );
    if( iter.hasMoreElements() )
    {
      // The array is created only when at least one element exists, so null keeps meaning the
      // facet is absent.
      facet = new String[0];

      while( iter.hasMoreElements() )
      {
        String value = iter.next().getAttributeValue( "value" );
        facet = (String[])ArrayUtil.addElement( facet, value );
      }
    }
    return facet;
  }
  
  private void writeFacet( String name, Element parent, String value )
  {
    if( value == null )
      return;

    parent.addElement( Type.getXSDPrefix( parent ), name ).setAttribute( "value", value );
  }
  
  private void writeFacet( String name, Element parent, String[] values )
  {
    if( values == null )
      return;
    
    String xsdPrefix = Type.getXSDPrefix( parent );
    
    for( int i=0; i<values.length; i++ )
    {
      parent.addElement( xsdPrefix, name ).setAttribute( "value", values[i] );
    }
  }
  
  private void writeFacet( String name, Element parent, int value )
  {
    // -1 is the absent-facet sentinel. A present value, such as 5, is written as the decimal
    // string "5".
    if( value == -1 )
    {
      return;
    }
    parent.addElement( Type.getXSDPrefix( parent ), name).setAttribute( "value", value+"" );
  }
}
