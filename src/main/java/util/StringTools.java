/*
 * Splits strings at a literal separator found with indexOf, with no regular expressions, so
 * characters such as "|" need no escaping.
 */
package util;

import java.util.Vector;

public class StringTools {
	/**
	 * Cuts str at each occurrence of the literal separator, from left to right. Empty pieces are
	 * kept, so "a||" cut by "|" gives "a", "", "".
	 */
	public static Vector<String> cutString(String str, String separator) {
		Vector<String> pieces = new Vector<String>();
		int start = 0;
		int end;
		while ((end = str.indexOf(separator, start)) >= 0) {
			pieces.addElement(str.substring(start, end));
			start = end + separator.length();
		}
		// The rest after the last separator is always added, so "x" gives one piece "x" and ""
		// gives one empty piece.
		pieces.addElement(str.substring(start));
		return pieces;
	}

	/**
	 * The pieces of cutString as an array.
	 */
	public static String[] split(String str, String separator) {
		Vector<String> pieces = cutString(str, separator);
		return pieces.toArray(new String[pieces.size()]);
	}
}
