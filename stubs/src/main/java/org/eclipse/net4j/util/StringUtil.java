// Stand-in for Net4j's StringUtil (not served by a registry): only the member that the project calls.
package org.eclipse.net4j.util;

/**
 * String utilities.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * True for null or for a string of length zero.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
