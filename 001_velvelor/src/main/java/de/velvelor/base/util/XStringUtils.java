/*
 * String helpers that accept null: most return null or the other operand rather than throwing.
 * isEmpty defines empty as null or length zero, and the array, removal and splitting helpers reuse
 * it.
 */
package de.velvelor.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class XStringUtils {

	public static final String EOL_WIN32 = "\r\n";
	public static final String EOL_LINUX = "\n";
	public static final String EOL_MAC_LEGACY = "\n\r";

	public static String appendNullSave(final String s, final String append) {
		if ( s == null )
			return append;
		if ( append == null )
			return s;
		return s + append;
	}

	public static String firstCharToUpper(final String s) {
		if ( s == null )
			return null;
		if ( s.length() == 0)
			return s;
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	public static String getIfNotEmpty(final String s) {
		if ( isEmpty(s) )
			return null;
		return s;
	}

	public static boolean isEmpty(final String s) {
		return ( s == null || s.length() == 0);
	}

	/**
	 * An array is empty when it is null, has no elements, or all its elements are null or "":
	 * {null, ""} gives true, {"", "x"} gives false.
	 */
	public static boolean isEmpty(final String[] fields) {
		if ( fields == null || fields.length == 0)
			return true;
		for ( int i = 0; i < fields.length; i++) {
			if ( isNotEmpty(fields[i]) )
				return false;
		}
		return true;
	}
	
	public static boolean isNotEmpty(final String s) {
		return !isEmpty(s);
	}

	public static boolean isNotEmpty(final String[] fields) {
		return !isEmpty(fields);
	}
	
	/**
	 * Returns null instead of an empty array, both for empty input and when every element is
	 * removed.
	 */
	public static String[] removeEmptyStrings(final String[] array) {
		if ( array==null || array.length == 0)
			return null;
		
		final List<String> result = new ArrayList<>();
		for ( String s : array ) {
			if ( isNotEmpty(s) )
				result.add(s);
		}
		if ( XCollectionUtils.isNotEmpty(result) )
			return result.toArray(new String[result.size()]);
		return null;
	}
	
	/**
	 * Removes only the first occurrence: ("abcabc", "bc") finds idx 1, keeps "a", then appends
	 * from idx2 3 to give "aabc".
	 */
	public static String removeSubString(final String base, final String subString) {
		assert(base != null);
		
		if ( isEmpty(subString) )
			return base;
		int idx = base.indexOf(subString);
		if ( idx == -1 )
			return base;

		String result = base.substring(0, idx);
		int idx2 = idx+subString.length();
		if ( idx2 < base.length() )
			result += base.substring(idx2);
		
		return result;
	}

	public static String space(final int lenght) {
		final StringBuffer s = new StringBuffer();
		final int indent = lenght*3;
		// The loop bound is inclusive, so the result has lenght*3+1 spaces: space(2) gives 7,
		// space(0) gives 1.
		for ( int i = 0; i <= indent; i++ ) {
			s.append(" ");
		}
		return s.toString();
	}
	
	public static String[] splitAndTrim(final String s, final String delimiter) {
		assert(delimiter != null);
		if ( s == null || s.length() == 0)
			return null;
		
		final ArrayList<String> result = new ArrayList<String>();
		// StringTokenizer treats each character of delimiter as a separator and skips empty
		// fields, but a blank field such as " " is kept and trimmed to "".
		final StringTokenizer st = new StringTokenizer(s, delimiter);
		while ( st.hasMoreTokens() )
			result.add( st.nextToken().trim() );
		
		return result.isEmpty() ? null : result.toArray(new String[result.size()]);
	}

	/**
	 * Unlike splitAndTrim, empty fields are kept: "a,,b" gives {"a", null, "b"} with
	 * replaceBlankWithNull, otherwise {"a", "", "b"}; "" yields one element.
	 */
	public static String[] splitExt(final String toSplit, final char delimiter, final boolean replaceBlankWithNull) {
		if ( toSplit == null )
			return null;
		final List<String> result = new ArrayList<>();
		StringBuffer s = new StringBuffer();
		
		for ( int i=0; i < toSplit.length(); i++ ) {
			if ( toSplit.charAt(i) == delimiter ) {
				if ( replaceBlankWithNull && s.toString().length() == 0)
					result.add(null);
				else
					result.add(s.toString());
				s = new StringBuffer();
			} else {
				s.append(toSplit.charAt(i));
			}
		}
		// The field after the last delimiter is always added, so a trailing delimiter yields a
		// final empty or null field.
		if ( replaceBlankWithNull && s.toString().length() == 0)
			result.add(null);
		else
			result.add(s.toString());
		
		return result.toArray(new String[result.size()]);
	}


	
	public static boolean startsWithIgnoreCase(final String s, final String match) {
		// Only s may be null; a null match throws.
		return ( s != null ) && s.toLowerCase().startsWith(match.toLowerCase());
	}

	/**
	 * The end marker is searched only after the start marker: for "[a][b]" with "[" and "]", the
	 * first occurrence gives "a" and the last gives "a][b".
	 */
	public static String substring(final String s, final String startMarker, final String endMarker, final boolean lastOccurrence) {
		String substring = null;
		final int start = s.indexOf(startMarker);
		if ( start == -1 )
			return null;
		substring = s.substring(start+startMarker.length());
		int end = -1;
		if ( lastOccurrence)
			end = substring.lastIndexOf(endMarker);
		else
			end = substring.indexOf(endMarker);
		if ( end == -1 )
			return null;
		return substring.substring(0, end);
	}

	public static String truncateWithDots(String s, final int maxLenght) {
		assert(maxLenght >= 3);
		
		if ( isEmpty(s) )
			return "";

		// The result is exactly maxLenght characters long: ("abcdefgh", 6) keeps "abc" and gives
		// "abc...".
		if ( s.length() > maxLenght ) {
			// length without dots
			s = s.substring(0, maxLenght-3);
			s += "...";
		} 
		return s;
	}
	
	
	private XStringUtils() {
	}
	
}
