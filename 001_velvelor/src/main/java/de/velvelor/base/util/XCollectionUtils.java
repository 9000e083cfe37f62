package de.velvelor.base.util;

import de.velvelor.base.util.XLogUtils.LogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;

/**
 * Helpers for collections.
 */
public final class XCollectionUtils {

	/**
	 * Adds the elements to the list, which is created if it is <code>null</code>.
	 * 
	 * @param l the list or <code>null</code>
	 * @param e the elements to add
	 * @return the list the elements were added to
	 */
	@SafeVarargs
	public static <T> List<T> addAll(List<T> l, final T... e) {
		if (l == null) {
			l = new ArrayList<>();
		}
		if (e != null) {
			Collections.addAll(l, e);
		}
		return l;
	}

	/**
	 * Creates a mutable list of the elements.
	 * 
	 * @param e the elements
	 * @return the new list
	 */
	@SafeVarargs
	public static <T> List<T> createList(final T... e) {
		return new ArrayList<>(Arrays.asList(e));
	}

	/**
	 * Creates a mutable set of the elements.
	 * 
	 * @param e the elements
	 * @return the new set
	 */
	@SafeVarargs
	public static <T> Set<T> createSet(final T... e) {
		return new HashSet<>(Arrays.asList(e));
	}

	/**
	 * Creates a mutable set holding the union of both collections.
	 * 
	 * @param c1 the first collection
	 * @param c2 the second collection
	 * @return the new set
	 */
	public static <T> Set<T> createSet(final Collection<? extends T> c1, final Collection<? extends T> c2) {
		final Set<T> result = new HashSet<>(c1);
		result.addAll(c2);
		return result;
	}

	/**
	 * Finds the index of the first element whose bean property has the given value.
	 * 
	 * @param l        the list
	 * @param property the bean property (nested with '.')
	 * @param value    the value to look for
	 * @return the index or <code>-1</code> if no element matches
	 */
	public static int findElementIndex(final List<?> l, final String property, final Object value) {
		if (l != null) {
			for (int i = 0; i < l.size(); i++) {
				if (Objects.equals(value, XPropertyUtils.getProperty(l.get(i), property))) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Finds the element whose bean property has the given value.
	 * 
	 * @param c        the collection
	 * @param property the bean property (nested with '.')
	 * @param value    the value to look for
	 * @return the element or <code>null</code> if no element matches
	 */
	public static <T> T findElementUq(final Collection<T> c, final String property, final Object value) {
		if (c != null) {
			for (final T e : c) {
				if (Objects.equals(value, XPropertyUtils.getProperty(e, property))) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Whether the collection is <code>null</code> or empty.
	 * 
	 * @param c the collection
	 * @return <code>true</code> if it is <code>null</code> or empty
	 */
	public static boolean isEmpty(final Collection<?> c) {
		return (c == null || c.isEmpty());
	}

	/**
	 * Whether the collection has elements.
	 * 
	 * @param c the collection
	 * @return <code>true</code> if it is not <code>null</code> and not empty
	 */
	public static boolean isNotEmpty(final Collection<?> c) {
		return !isEmpty(c);
	}

	/**
	 * Logs the elements on debug level, a line per element.
	 * 
	 * @param log the log
	 * @param c   the collection
	 */
	public static void prettyDebug(final Log log, final Collection<?> c) {
		XArrayUtils.prettyLog(log, LogLevel.DEBUG, c == null ? null : c.toArray());
	}

	/**
	 * Logs the elements on info level, a line per element.
	 * 
	 * @param log the log
	 * @param c   the collection
	 */
	public static void prettyInfo(final Log log, final Collection<?> c) {
		XArrayUtils.prettyLog(log, LogLevel.INFO, c == null ? null : c.toArray());
	}

	/**
	 * Represents the collection in a readable format without delimiters. E.g.: a, b, c
	 * 
	 * @param c         the collection
	 * @param seperator to print between the elements
	 * @return the string
	 */
	public static String toString(final Collection<?> c, final String seperator) {
		return toString(c, seperator, null, null);
	}

	/**
	 * Represents the collection in a readable format, see {@link XArrayUtils#toString(Object[], String, String, String)}.
	 * 
	 * @param c              the collection
	 * @param seperator      to print between the elements
	 * @param startDelimiter to print before the first element
	 * @param endDelimiter   to print after the last element
	 * @return the string
	 */
	public static String toString(final Collection<?> c, final String seperator, final String startDelimiter,
			final String endDelimiter) {
		return XArrayUtils.toString(c == null ? null : c.toArray(), seperator, startDelimiter, endDelimiter);
	}

	private XCollectionUtils() {
		// stop initialisation
	}

}
