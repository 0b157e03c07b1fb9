package jc.lib.math.conversion;

/**
 * Replacement for the maker's jc.lib class, written from its callers in this project: turns a
 * value into its hex digits.
 */
public class HEX {
	/**
	 * Upper case and at least two digits, so 10 gives 0A and 255 gives FF.
	 */
	public static String Val2Hex( final int pValue ) {
		final String hex = Integer.toHexString(pValue).toUpperCase();
		return hex.length() < 2 ? "0" + hex : hex;
	}
}
