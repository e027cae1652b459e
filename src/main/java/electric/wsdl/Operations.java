/*
 * Indexes operations by method name so overloads share one array, and caches the resolution of a
 * reflective Method to an operation. addOperations appends to the per-name array. Every lookup
 * starts from getOperations, which throws NoSuchMethodException for an unknown name. The
 * candidates then go to OperationLookup to match by parameter types or argument count.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.util.reflect.OperationLookup;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * <code>Operations</code> indexes operations by method name and caches
 * lookups by <code>Method</code>.
 */
public final class Operations
{
  private WSDL        wsdl;
  /**
   * Maps a method name to an array of every operation with that name, in the order added.
   */
  private Hashtable   nameToOperations = new Hashtable();
  /**
   * Cache filled only by getOperation(Method), keyed by the Method object.
   */
  private Hashtable   methodToOperation = new Hashtable();

  public Operations( WSDL wsdl )
  {
    this.wsdl = wsdl;
  }

  public WSDL getWSDL()
  {
    return wsdl;
  }

  /**
   * An existing name's array grows by one copy-and-append; duplicates are not checked, so adding
   * the same operation twice lists it twice.
   */
  public void addOperations( IOperation[] operations )
  {
    for( int i=0; i<operations.length; i++ )
    {
      IOperation operation = operations[ i ];
      String methodName = operation.getMethodName();
      IOperation[] sameNameOperations = (IOperation[])nameToOperations.get( methodName );
      if ( sameNameOperations == null )
      {
        nameToOperations.put( methodName, new IOperation[] { operation } );
      }
      else
      {
        sameNameOperations = (IOperation[])ArrayUtil.addElement( sameNameOperations, operation );
        nameToOperations.put( methodName, sameNameOperations );
      }
    }
  }

  /**
   * On a cache miss it resolves by name and parameter types, then stores the result; a failed
   * lookup throws before the put, so misses are never cached.
   */
  public synchronized IOperation getOperation( Method method ) throws NoSuchMethodException
  {
    IOperation operation = (IOperation) methodToOperation.get( method );
    if ( operation != null )
      return operation;
    
    operation = getOperation( method.getName(), method.getParameterTypes() );
    
    methodToOperation.put( method, operation );
    
    return operation;
  } 
  
  public IOperation getOperation( String methodName, Class[] params ) throws NoSuchMethodException
  {
    return OperationLookup.getOperation( getOperations( methodName ), methodName, params );
  }

  public IOperation getOperation( String methodName, Class[] params, boolean matchParams ) throws NoSuchMethodException
  {
    return OperationLookup.getOperation( getOperations( methodName ), methodName, params, matchParams );
  }
  
  public IOperation getOperation( String methodName, int size ) throws NoSuchMethodException
  {
    return OperationLookup.getOperation( getOperations( methodName ), methodName, size );
  }

  /**
   * Unlike the other overloads, it keeps only candidates with exactly size arguments, returns the
   * first, and throws when none remain.
   */
  public IOperation getOperation( String methodName, int size, boolean matchParams ) throws NoSuchMethodException
  {
    IOperation[] operations = OperationLookup.getOperationsWithExactArguments( getOperations( methodName ), size, matchParams );
    if ( operations.length == 0 )
      throw new NoSuchMethodException( methodName );
    return operations[ 0 ];
  }

  public IOperation[] getOperations( String methodName ) throws NoSuchMethodException
  {
    IOperation[] operations = (IOperation[])nameToOperations.get( methodName );
    if ( operations == null )
      throw new NoSuchMethodException( methodName );
    return operations;
  }    
}
