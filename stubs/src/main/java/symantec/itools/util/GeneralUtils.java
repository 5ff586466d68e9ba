// Stand-in for the Symantec Visual Cafe class of this name (not served by any registry): only the
// member that StatusBar calls.
package symantec.itools.util;

import java.util.Objects;

public class GeneralUtils {
	/**
	 * Null-safe equality: two nulls are equal, a null and an object are not.
	 */
	public static boolean objectsEqual(Object one, Object two) {
		return Objects.equals(one, two);
	}
}
