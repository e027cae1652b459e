/*
 * Builds new arrays from old ones by copying and never changes the arrays passed in. Every result
 * comes from newArray with the component type of the first argument, so a String[] in gives a
 * String[] out that can be cast back.
 */
package electric.util.array;

import java.lang.reflect.Array;

/**
 * Array helpers. Each result has the component type of the array passed in, so callers may cast
 * it back to that array type.
 */
public class ArrayUtil
{
	/**
	 * @return a copy of array with element appended
	 */
	public static Object[] addElement( Object[] array, Object element )
	{
		Object[] result = newArray( array, array.length + 1 );

		System.arraycopy( array, 0, result, 0, array.length );
		result[ array.length ] = element;

		return result;
	}


	/**
	 * @return the elements of array followed by those of elements
	 */
	public static Object[] addElements( Object[] array, Object[] elements )
	{
		Object[] result = newArray( array, array.length + elements.length );

		System.arraycopy( array, 0, result, 0, array.length );
		// The elements must fit the component type of array, or arraycopy throws
		// ArrayStoreException.
		System.arraycopy( elements, 0, result, array.length, elements.length );

		return result;
	}


	/**
	 * @return a copy of array without the element at index
	 */
	public static Object[] removeElementAt( Object[] array, int index )
	{
		// An empty array gives length -1 here, which Array.newInstance rejects with
		// NegativeArraySizeException, so index must lie in 0..length-1.
		Object[] result = newArray( array, array.length - 1 );

		System.arraycopy( array, 0, result, 0, index );
		// The tail shifts down one place; for example, with length 4 and index 1, result[1..2]
		// gets array[2..3].
		System.arraycopy( array, index + 1, result, index, array.length - index - 1 );

		return result;
	}


	/**
	 * @return the first index of value in array, or -1
	 */
	public static int indexOf( int value, int[] array )
	{
		for ( int i = 0; i < array.length; i++ )
		{
			if ( array[ i ] == value )
			{
				return i;
			}
		}

		return -1;
	}


	private static Object[] newArray( Object[] array, int length )
	{
		return (Object[]) Array.newInstance( array.getClass().getComponentType(), length );
	}
}
