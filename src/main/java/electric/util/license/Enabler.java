/*
 * Gates a licensed feature; every call returns false, so callers keep that feature off.
 */
package electric.util.license;

/**
 * Stand-in for the licence check. No licence exists in this project and none may be made, so
 * enable() always refuses.
 */
public class Enabler
{
	/**
	 * @return false, always: the licensed feature stays disabled
	 */
	public static boolean enable()
	{
		return false;
	}
}
