/*
 * Chooses among overloads of one method name, either by matching declared parameter types against
 * argument classes or by parameter count alone. The typed lookup scans the operations twice, first
 * for identical types and then for assignable ones. An exact overload therefore wins even when a
 * looser one comes earlier in the array. Every failure ends in a NoSuchMethodException that
 * carries the method name.
 */
package electric.util.reflect;

import electric.util.array.ArrayUtil;

/**
 * Picks one of the overloads of a method name. Each lookup is handed the operations of that name
 * only.
 */
public class OperationLookup
{
	/**
	 * @return the operation whose parameter types fit params
	 */
	public static IOperation getOperation( IOperation[] ops, String methodName, Class[] params )
		throws NoSuchMethodException
	{
		return getOperation( ops, methodName, params, true );
	}


	/**
	 * @param matchParams true if the parameter types must fit params (an exact match is preferred
	 * to one by assignment); false if the parameter count is enough
	 */
	public static IOperation getOperation( IOperation[] ops, String methodName, Class[] params, boolean matchParams )
		throws NoSuchMethodException
	{
		// Pass 0 demands identical classes and pass 1 accepts supertypes. For example, with params
		// {Integer} and ops m(Object), m(Integer), pass 0 already returns m(Integer). With
		// matchParams false both passes test the count only, so the second pass repeats the first.
		for ( int pass = 0; pass < 2; pass++ )
		{
			for ( int i = 0; i < ops.length; i++ )
			{
				if ( fits( ops[ i ].getParameterTypes(), params, !matchParams, pass == 0 ) )
				{
					return ops[ i ];
				}
			}
		}

		throw new NoSuchMethodException( methodName );
	}


	/**
	 * @return the first operation with size parameters
	 */
	public static IOperation getOperation( IOperation[] ops, String methodName, int size )
		throws NoSuchMethodException
	{
		IOperation[] found = getOperationsWithExactArguments( ops, size, false );

		if ( found.length == 0 )
		{
			throw new NoSuchMethodException( methodName );
		}

		return found[ 0 ];
	}


	/**
	 * @param matchParams unused: only a count is given, so there are no types to match
	 * @return every operation with exactly size parameters, in the order of ops; none gives an
	 * empty array
	 */
	public static IOperation[] getOperationsWithExactArguments( IOperation[] ops, int size, boolean matchParams )
	{
		IOperation[] found = new IOperation[ 0 ];

		for ( int i = 0; i < ops.length; i++ )
		{
			if ( ops[ i ].getParameterTypes().length == size )
			{
				found = (IOperation[])ArrayUtil.addElement( found, ops[ i ] );
			}
		}

		return found;
	}


	/**
	 * @param countOnly true if only the number of parameters is compared
	 * @param exact true if each type must equal the one in params, else be assignable from it
	 */
	private static boolean fits( Class[] types, Class[] params, boolean countOnly, boolean exact )
	{
		if ( types.length != params.length )
		{
			return false;
		}

		// When countOnly is set the loop body never runs, so equal lengths alone decide.
		// Assignability does no boxing: int.class.isAssignableFrom( Integer.class ) is false.
		for ( int i = 0; i < types.length && !countOnly; i++ )
		{
			if ( exact ? types[ i ] != params[ i ] : !types[ i ].isAssignableFrom( params[ i ] ) )
			{
				return false;
			}
		}

		return true;
	}
}
