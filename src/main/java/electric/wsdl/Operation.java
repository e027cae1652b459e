/*
 * Models one WSDL operation as an input, an output and optional fault message declarations, built
 * either by parsing an operation element or by reflecting over a Java method. The reflective
 * constructors share one path. They gather argument names and per-parameter docs from the method's
 * parsed comment, or fall back to "arg0", "arg1" and so on. They drop a trailing async parameter,
 * then call the rpc or document-style builder. That builder creates Messages (and, in document
 * style, wrapper schema elements) and registers them with the owning WSDL. Afterwards the
 * operation answers part lookups, collects dependencies and writes itself back out as an operation
 * element.
 */
package electric.wsdl;

import electric.holder.Holders;
import electric.service.descriptor.MethodDescriptor;
import electric.soap.SOAPException;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPFault;
import electric.util.array.ArrayUtil;
import electric.util.async.Async;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;
import electric.util.reflect.MethodFinder;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.accessors.ObjectAccessor;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.model.All;
import electric.xml.io.model.Sequence;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;

import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>Operation</code> The <code>Operation</code> class represents a WSDL
 * operation. A WSDL operation describes different the different message
 * exchanges for a given Method. The <code>Operation</code> expossess enough
 * information to be able to describe either rpc or document style operations.
 * Each <code>Operation</code> has a MessageDecl for the input ( WSDL 'in')
 * parameters and a MessageDecl for return ( WSDL 'out') parameters and and
 * optional list of MessageDecl for any expected faults (WSDL 'fault'). The
 * MessageDecl represents a subset of the information found in a WSDL Message.
 */
public final class Operation implements IWSDLConstants
{
  private WSDL          wsdl;
  private String        name;
  /**
   * Parameter names in order; stays null only when parsed from an element without a parameterOrder
   * attribute, a case hasParameterWithName handles separately.
   */
  private String[]      argNames;
  private String        documentation;
  private MessageDecl   input;
  private MessageDecl   output;
  /**
   * Stays null when fault processing is off or a parsed element has no fault children, so every
   * reader below checks for null.
   */
  private MessageDecl[] faults;
  /**
   * Set when a parsed element carried parameterOrder, and for every rpc-style reflective build;
   * argNames is assigned in both of those cases, so getParameterOrder always has names to join.
   */
  private boolean       writeParameterOrder = false;

  public Operation( WSDL wsdl, Element element ) throws WSDLException, SchemaException
  {
    this.wsdl = wsdl;

    name = element.getAttributeValue( "name" );
    if ( name == null )
      throw new WSDLException( "<operation> is missing name attribute" );

    documentation = element.getTextString( "documentation" );

    // The attribute is split on whitespace by setArgNames, so "a b c" gives three argument names.
    String paramOrder = element.getAttributeValue( "parameterOrder" );
    if ( paramOrder != null )
    {
      writeParameterOrder = true;
      setArgNames( paramOrder );
    }

    // A missing child yields MessageDecl.getVoid() rather than null; getPart, addDependencies and
    // writeWSDL later call input and output without null checks.
    input = getParam( element, "input" );
    output = getParam( element, "output" );

    if ( SOAPFault.processFaults() )
      faults = getFaults( element );
  }

  /**
   * Uses the Java method's own name as the operation name.
   */
  public Operation( WSDL wsdl, String namespace, Method method, int methodIndex, String suffix, String outArgName, boolean rpc, boolean newfaults ) throws WSDLException, SchemaException
  {
    this( wsdl, namespace, method, methodIndex, suffix, outArgName, rpc, method.getName(), newfaults );
  }

  /**
   * Takes the name from the descriptor, which may differ from the method's name; document style
   * still names its elements after method.getName().
   */
  public Operation( WSDL wsdl, String namespace, MethodDescriptor methodDescriptor, int methodIndex, String suffix, String outArgName, boolean rpc, boolean newfaults ) throws WSDLException, SchemaException
  {
    this( wsdl, namespace, methodDescriptor.getMethod(), methodIndex, suffix, outArgName, rpc, methodDescriptor.getName(), newfaults );
  }

  /**
   * methodIndex and suffix are folded into message names, e.g. name "add", methodIndex 2 and
   * suffix "Soap" give messages "add2SoapIn" and "add2SoapOut".
   */
  public Operation( WSDL wsdl, String namespace, Method method, int methodIndex, String suffix, String outArgName, boolean rpc, String name, boolean newfaults ) throws WSDLException, SchemaException
  {
    this.wsdl = wsdl;
    this.name = name;

    Class[] params = method.getParameterTypes();

    String[] paramDocs = new String[ params.length ];
    // A null result means no parsed source information, so names and docs fall back to the else
    // branch and documentation stays null.
    JavaMethod javaMethod = MethodFinder.getMethod( method );

    writeParameterOrder = rpc;

    // now find the arg names, descriptions, and type mappings for the parameters

    if ( javaMethod != null )
    {
      JavaComment comment = javaMethod.getComment();

      documentation = comment.getText();
      argNames = javaMethod.getArgNames();

      for ( int i = 0; i < argNames.length; i++ )
        paramDocs[ i ] = comment.get( "param " + argNames[ i ] );
    }
    else
    {
      // Synthetic names follow the same "arg" plus index pattern that hasParameterWithName accepts
      // when no names are known.
      argNames = new String[ params.length ];
      for ( int i = 0; i < params.length; i++ )
        argNames[ i ] = "arg" + i;
    }

    // handle async signatures

    boolean oneway = false;
    // The last entry is removed from all three parallel arrays so they stay index aligned, e.g.
    // (String, int, X) with X the async parameter becomes (String, int) with two names and two
    // docs.
    if ( Async.isAsyncSignature( params ) )
    {
      oneway = true;

      // drop the trailing async parameter
      params = (Class[]) ArrayUtil.removeElementAt( params, params.length - 1 );
      paramDocs = (String[]) ArrayUtil.removeElementAt( paramDocs, paramDocs.length - 1 );
      argNames = (String[]) ArrayUtil.removeElementAt( argNames, argNames.length - 1 );

      // A one-way operation gets no output message, so it can carry neither a return value nor
      // holder results.
      if ( method.getReturnType() != void.class )
        throw new WSDLException( "invalid method signature in " + this.name + ". it is illegal to return a value from the async operations" );

      for ( int i = 0; i < params.length; i++ )
        if ( Holders.isHolder( params[ i ] ) )
          throw new WSDLException( "invalid arguments in method " + this.name + ". one way methods must not contain Out or InOut holders" );
    }

    if ( rpc )
      addRpcStyle( method, javaMethod, params, paramDocs, namespace, methodIndex, suffix, outArgName, oneway, newfaults );
    else
      addDocumentStyle( method, javaMethod, params, paramDocs, namespace, methodIndex, suffix, outArgName, oneway );
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( "Operation( " );
    buffer.append( name );
    buffer.append( ", in= " );
    buffer.append( input );
    buffer.append( ", out= " );
    buffer.append( output );
    buffer.append( " )" );
    return buffer.toString();
  }

  /**
   * The In message gets one part per non-Out parameter. The Out message gets the return part,
   * named outArgName, then one part per holder. For parameters (int a, Out holder b, InOut holder
   * c) with an int return, In holds a and c, and Out holds outArgName, b and c.
   */
  private void addRpcStyle( Method method, JavaMethod javaMethod, Class[] params, String[] paramDocs, String namespace, int methodIndex, String suffix, String outArgName, boolean oneway, boolean newfaults ) throws SchemaException
  {
    // create an In Message for parameters
    Part[] parts = new Part[ 0 ];
    for ( int i = 0; i < params.length; i++ )
    {
      if ( Holders.isOut( params[ i ] ) )
        continue;

      Type type = wsdl.getTypeForJavaClass( params[ i ] );
      parts = (Part[]) ArrayUtil.addElement( parts, new Part( argNames[ i ], type, paramDocs[ i ] ) );
    }

    Message inMessage = new Message( wsdl, namespace, name + methodIndex + suffix + "In", parts );
    input = new MessageDecl( inMessage, inMessage.getName(), "input" );
    // Registering the message with the WSDL makes it appear among the definitions; the MessageDecl
    // only references it by name.
    wsdl.add( inMessage );

    // create an Out Message for return value and out parameters
    parts = new Part[ 0 ];
    if ( method.getReturnType() != void.class )
    {
      String doc = ( javaMethod == null ) ? null : javaMethod.getComment().get( "return" );
      Type type = wsdl.getTypeForJavaClass( method.getReturnType() );
      parts = (Part[]) ArrayUtil.addElement( parts, new Part( outArgName, type, doc ) );
    }

    // Fault style is the inverse of newfaults: false selects element-based fault parts and true
    // selects type-based ones.
    if ( SOAPFault.processFaults() )
      addExceptions( method, methodIndex, namespace, !newfaults );

    for ( int i = 0; i < params.length; i++ )
    {
      if ( Holders.isHolder( params[ i ] ) )
      {
        Type type = wsdl.getTypeForJavaClass( params[ i ] );
        parts = (Part[]) ArrayUtil.addElement( parts, new Part( argNames[ i ], type, paramDocs[ i ] ) );
      }
    }

    // For one-way operations the Out parts computed above are discarded and output becomes the
    // void declaration.
    if ( !oneway )
    {
      Message outMessage = new Message( wsdl, namespace, name + methodIndex + suffix + "Out", parts );
      output = new MessageDecl( outMessage, outMessage.getName(), "output" );
      wsdl.add( outMessage );
    }
    else
      output = MessageDecl.getVoid();
  }

  /**
   * Resets faults to an empty array before adding, so a second call replaces earlier faults
   * instead of appending; exceptions skipped by addException leave no entry.
   */
  public void addExceptions( Method method, int methodIndex, String namespace, boolean oldstyle ) throws SchemaException
  {
    Class[] types = method.getExceptionTypes();

    faults = new MessageDecl[ 0 ];
    for ( int i = 0; i < types.length; i++ )
      addException( types[ i ], methodIndex, i, namespace, oldstyle );
  }

  /**
   * Old style types the single part directly with the exception's schema type. New style points
   * the part at a schema element named after that type in the target namespace, reusing an
   * existing element or creating one with an ObjectAccessor.
   */
  private void addException( Class type, int methodIndex, int exceptionIndex, String namespace, boolean oldstyle ) throws SchemaException
  {
    // With old-style faults enabled, SOAPException and its subclasses get no fault message at all.
    if ( SOAPFault.useOldStyleFaults() && SOAPException.class.isAssignableFrom( type ) )
      return;

    Namespaces namespaces = wsdl.getNamespaces();
    Type exceptionType = wsdl.getTypeForJavaClass( type );
    Part exceptionPart = null;

    if ( oldstyle )
      exceptionPart = new Part( exceptionType.getName(), exceptionType, null );
    else
    {
      SchemaElement exceptionElement = null;

      try
      {
        // A lookup that throws is treated the same as one that finds nothing, and falls through to
        // creating the element.
        exceptionElement = (SchemaElement) namespaces.getItem( namespace, exceptionType.getName(), SchemaElement.class );
      }
      catch ( SchemaException schemaex )
      {
      }

      if ( exceptionElement == null )
      {
        exceptionElement = new SchemaElement( namespaces, namespace, exceptionType.getName(), exceptionType );
        exceptionElement.setAccessor( new ObjectAccessor( exceptionElement ) );
        namespaces.addItem( exceptionElement );
      }

      // Applied to a reused element as well as a new one, so a shared exception element always
      // ends up with minOccurs 1.
      exceptionElement.setMinOccurs( 1 );
      exceptionPart = new Part( exceptionType.getName(), exceptionElement, null );
    }

    Part[] exceptionParts = (Part[]) ArrayUtil.addElement( new Part[ 0 ], exceptionPart );

    // The message is named after the exception type, so methods that declare the same exception
    // share one Message; a found message is reused and the parts built above go unused.
    String messageName = exceptionType.getName();

    Message exceptionMessage = null;

    try
    {
      exceptionMessage = (Message) namespaces.getItem( namespace, messageName, Message.class );
    }
    catch ( SchemaException schemaex )
    {
    }

    if ( exceptionMessage == null )
    {
      exceptionMessage = new Message( wsdl, namespace, messageName, exceptionParts );
      wsdl.add( exceptionMessage );
    }

    // faults is non-null here because addExceptions, the only caller, initialises it first.
    faults = (MessageDecl[]) ArrayUtil.addElement( faults, new MessageDecl( exceptionMessage, exceptionMessage.getName(), "fault" ) );
  }

  /**
   * Builds wrapped document style. The element <javaMethodName> holds a sequence of the non-Out
   * parameters, and <javaMethodName>Response holds the result element and then the holders.
   * Element names come from the Java method's name. Message names use this.name, which can differ
   * from it.
   */
  private void addDocumentStyle( Method method, JavaMethod javaMethod, Class[] params, String[] paramDocs, String namespace, int methodIndex, String suffix, String outArgName, boolean oneway ) throws SchemaException
  {
    // Wrapper types are created in the schema for the target namespace, and that schema is
    // switched to qualified elements for all its entries.
    Schema schema = wsdl.getNamespaces().findSchema( namespace );
    schema.setQualifyElements( true ); // we want all of our elements in our own
    // namespace

    // create an In Message
    ComplexType inputWrapper = new ComplexType( schema );
    inputWrapper.setName( method.getName() );
    All inputModel = new Sequence( inputWrapper );

    for ( int i = 0; i < params.length; i++ )
    {
      Class type = params[ i ];

      // do not include out parameters in the input element
      if ( Holders.isOut( type ) )
        continue;

      Type parameterType = wsdl.getTypeForJavaClass( type );
      SchemaElement parameter = new SchemaElement( wsdl.getNamespaces(), namespace, argNames[ i ], parameterType );
      // Input children use the schema-wide default minOccurs, as do the holder children in the
      // response.
      parameter.setMinOccurs( SchemaEntry.getDefaultMinOccurs() );
      inputModel.addElement( parameter );
    }

    inputWrapper.setModel( inputModel );

    SchemaElement inputElement = new SchemaElement( wsdl.getNamespaces(), namespace, method.getName(), inputWrapper );
    inputElement.setUseAnonymous( true );
    wsdl.add( inputElement );

    // now create the input message
    Part inputPart = new Part( "parameters", inputElement, null );

    // The message carries one part, conventionally named "parameters", that references the wrapper
    // element rather than individual arguments.
    Message inputMessage = new Message( wsdl, namespace, name + methodIndex + suffix + "In", new Part[]
    { inputPart } );

    input = new MessageDecl( inputMessage, inputMessage.getName(), "input" );
    wsdl.add( inputMessage );

    ComplexType outputWrapper = new ComplexType( schema );
    outputWrapper.setName( method.getName() + "Response" );
    All outputModel = new Sequence( outputWrapper );
    outputWrapper.setModel( outputModel );

    Class returnClass = method.getReturnType();
    if ( returnClass != void.class )
    {
      Type returnType = wsdl.getTypeForJavaClass( returnClass );
      // The result element's name is derived from the operation name, not the Java method name
      // used for the wrappers.
      String returnName = SOAPBinding.getSOAPResultName( name );

      SchemaElement outputElement = new SchemaElement( wsdl.getNamespaces(), namespace, returnName, returnType );
      // Nillable lets the response carry xsi:nil for a null return value.
      outputElement.setNillable( true );

      outputModel.addElement( outputElement );
    }

    // Document style always uses element-based faults, whatever newfaults says for rpc.
    if ( SOAPFault.processFaults() )
      addExceptions( method, methodIndex, namespace, false );

    // Holders follow the result element in the response sequence, in parameter order.
    for ( int i = 0; i < params.length; i++ )
    {
      Class type = params[ i ];

      if ( Holders.isHolder( type ) )
      {
        Type holderType = wsdl.getTypeForJavaClass( type );
        SchemaElement holderElement = new SchemaElement( wsdl.getNamespaces(), namespace, argNames[ i ], holderType );
        holderElement.setMinOccurs( SchemaEntry.getDefaultMinOccurs() );
        outputModel.addElement( holderElement );
      }
    }

    SchemaElement outputElement = new SchemaElement( wsdl.getNamespaces(), namespace, method.getName() + "Response", outputWrapper );
    outputElement.setUseAnonymous( true );
    wsdl.add( outputElement );

    // now create the output message
    Part outputPart = new Part( "parameters", outputElement, null );

    Message outputMessage = new Message( wsdl, namespace, name + methodIndex + suffix + "Out", new Part[]
    { outputPart } );

    output = new MessageDecl( outputMessage, outputMessage.getName(), "output" );
    wsdl.add( outputMessage );
  }

  public WSDL getWSDL()
  {
    return wsdl;
  }

  public String getName()
  {
    return name;
  }

  public String getDocumentation()
  {
    return documentation;
  }

  public String[] getArgNames()
  {
    return argNames;
  }

  public MessageDecl getInput()
  {
    return input;
  }

  public MessageDecl getOutput()
  {
    return output;
  }

  /**
   * Builds a declaration from the named child element, or returns the void declaration when the
   * child is absent.
   */
  private MessageDecl getParam( Element element, String name ) throws WSDLException, SchemaException
  {
    Element paramElement = element.getElement( name );
    if ( paramElement != null )
      return new MessageDecl( this, paramElement, name );

    return MessageDecl.getVoid();
  }

  /**
   * Returns null rather than an empty array when there are no fault elements, matching the public
   * getFaults contract.
   */
  private MessageDecl[] getFaults( Element operationElement ) throws WSDLException, SchemaException
  {
    Elements elements = operationElement.getElements( "fault" );
    if ( elements.size() == 0 )
      return null;

    MessageDecl[] faultDecls = new MessageDecl[ 0 ];
    while ( elements.hasMoreElements() )
    {
      Element faultElement = elements.next();

      MessageDecl fault = new MessageDecl( this, faultElement, "fault" );
      faultDecls = (MessageDecl[]) ArrayUtil.addElement( faultDecls, fault );
    }

    return faultDecls;
  }

  /**
   * getFaults
   * 
   * @return An array of MessageDecl objects representing any SOAP faults that may
   *         be returned by this operation; or null if there are none.
   */
  public MessageDecl[] getFaults()
  {
    return faults;
  }

  /**
   * getPart This will return the first Part that matches teh specified name. The
   * name must be unique inside a Message but names may repeat across messages
   */
  public Part getPart( String name )
  {
    Part part;

    // Searches input, then output, then each fault, and returns the first hit; an rpc InOut holder
    // is a part of both messages, so its input part is returned.
    part = input.getMessage().getPart( name );
    if ( part != null )
      return part;

    part = output.getMessage().getPart( name );
    if ( part != null )
      return part;

    if ( faults != null )
    {
      for ( int i = 0; i < faults.length; i++ )
      {
        part = faults[ i ].getMessage().getPart( name );
        if ( part != null )
          return part;
      }
    }

    return null;
  }

  /**
   * Return true if there is an operation parameter with the specified name. If no
   * parameter information is available then will return true if the the name
   * matches "arg0" or "arg1" etc.
   */
  public boolean hasParameterWithName( String name )
  {
    // With no names known, only the whole-string pattern counts: "arg0" and "arg12" match, while
    // "arg" and "argX" do not.
    if ( argNames == null )
      return name.matches( "arg[0-9]+" );

    for ( int i = 0; i < argNames.length; i++ )
      if ( argNames[ i ].equals( name ) )
        return true;

    return false;
  }

  private void setArgNames( String parameterOrder )
  {
    // StringTokenizer's default delimiters are whitespace, so "a  b\tc" yields {"a", "b", "c"} and
    // an empty attribute yields an empty array.
    argNames = new String[ 0 ];
    StringTokenizer tokenizer = new StringTokenizer( parameterOrder );
    while ( tokenizer.hasMoreElements() )
    {
      String argName = (String) tokenizer.nextElement();
      argNames = (String[]) ArrayUtil.addElement( argNames, argName );
    }
  }

  /**
   * Inverse of setArgNames: joins names with single spaces, so {"a", "b"} gives "a b".
   */
  public String getParameterOrder()
  {
    StringBuffer buffer = new StringBuffer();
    for ( int i = 0; i < argNames.length; i++ )
    {
      if ( i > 0 )
        buffer.append( ' ' );

      buffer.append( argNames[ i ] );
    }

    return buffer.toString();
  }

  /**
   * Gathers dependencies from input, output and any faults in that order, each declaration adding
   * to the shared vector.
   */
  public void addDependencies( Vector imports )
  {
    input.addDependencies( imports );
    output.addDependencies( imports );

    if ( faults != null )
    {
      for ( int i = 0; i < faults.length; i++ )
        faults[ i ].addDependencies( imports );
    }
  }

  /**
   * Child order is documentation, then input, output and faults, with parameterOrder written as an
   * attribute only when writeParameterOrder is set.
   */
  public void writeWSDL( Element parent )
  {
    String wsdlPrefix = parent.getNamespacePrefix( "http://schemas.xmlsoap.org/wsdl/" );
    Element operationElement = parent.addElement( wsdlPrefix, "operation" );
    operationElement.setAttribute( "name", name );

    if ( documentation != null )
      operationElement.setString( wsdlPrefix, "documentation", documentation );

    if ( writeParameterOrder )
      operationElement.setAttribute( "parameterOrder", getParameterOrder() );

    input.writeWSDL( operationElement );
    output.writeWSDL( operationElement );

    if ( faults != null )
    {
      for ( int i = 0; i < faults.length; i++ )
        faults[ i ].writeWSDL( operationElement );
    }
  }
}
