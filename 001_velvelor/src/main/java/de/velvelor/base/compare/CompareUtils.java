package de.velvelor.base.compare;

import de.velvelor.base.util.XCollectionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Utility methods useful for comparing {@link Object objects}.
 */
public final class CompareUtils {
	private CompareUtils() {
	}

	/**
	 * Compare two {@link Object objects}.
	 * <p>
	 * The default behavior is to treat {@code null} values as smaller, e.g. at
	 * the beginning of ascending sorting order.
	 *
	 * @param o1 - the first object
	 * @param o2 - the second object
	 */
	public static <T> int compare(final T o1, final T o2) {
		return compare(o1, o2, true);
	}

	/**
	 * @param o1 - the first object
	 * @param o2 - the second object
	 * @param nullIsSmallest - treat {@code null} as smaller, e.g at the beginning of
	 *                       ascending sorting order.
	 */
	public static <T> int compare(final T o1, final T o2, final boolean nullIsSmallest) {
		// preCompareCheck returns null only when both values are non-null, so the code below never
		// sees null.
		final Integer result = preCompareCheck(o1, o2, nullIsSmallest);
		if (result != null) {
			return result;
		}

		// Mixed number types compare by double value, so Integer 2 and Long 2L give 0. Longs above
		// 2^53 can round to the same double and compare as 0.
		if ((o1 instanceof Number) && (o2 instanceof Number)) {
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		} else if (o1 instanceof Comparable) {
			// Only o1 must be Comparable. Its compareTo decides how o2 is handled. A
			// non-Comparable o1 ends in the exception below.
			return ((Comparable<T>) o1).compareTo(o2);
		}

		throw new RuntimeException(o1 + " not compareable to " + o2);
	}

	/**
	 * Compare two {@link Number numbers}.
	 * <p>
	 * The default behavior is to treat {@code null} values as smaller, e.g. at the
	 * beginning of ascending sorting order.
	 *
	 * @param n1 - the first number
	 * @param n2 - the second number
	 */
	public static int compareNumber(final Number n1, final Number n2) {
		return compareNumber(n1, n2, true);
	}

	/**
	 * Compare two {@link Number numbers}.
	 *
	 * @param n1 - the first number
	 * @param n2 - the second number
	 * @param nullIsSmallest - treat {@code null} as smaller, e.g at the beginning of
	 *                       ascending sorting order.
	 */
	public static int compareNumber(final Number n1, final Number n2, final boolean nullIsSmallest) {
		final Integer result = preCompareCheck(n1, n2, nullIsSmallest);
		if (result != null) {
			return result.intValue();
		}

		return Double.compare(n1.doubleValue(), n2.doubleValue());
	}

	/**
	 * Compares two files byte-by-byte.
	 *
	 * @param f1 - file 1 to compare
	 * @param f2 - file 2 to compare
	 * @return {@code true}, if the file contain the same data, otherwise
	 *         {@code false}
	 */
	public static boolean isEqual(final File f1, final File f2) {
		final Boolean check = preEqualsCheck(f1, f2);
		if (check != null) {
			return check.booleanValue();
		}
		/*
		 * Test size quickly first
		 */
		if (f1.length() != f2.length()) {
			return false;
		}

		/*
		 * Compare files byte-by-byte
		 */
		try (FileInputStream fis1 = new FileInputStream(f1); FileInputStream fis2 = new FileInputStream(f2)) {
			// Both streams are closed by the try block, not by the stream comparison.
			return isEqual(fis1, fis2);
		} catch (final IOException e) {
			throw new RuntimeException("Error comparing files '" + f1 + "' and '" + f2 + "'!", e);
		}
	}

	/**
	 * Compare two streams byte-by-byte.
	 *
	 * @param is1 - stream 1 to compare
	 * @param is2 - stream 2 to compare
	 * @return {@code true}, if the streams contain the same data, otherwise
	 *         {@code false}
	 */
	public static boolean isEqual(final InputStream is1, final InputStream is2) {
		final Boolean check = preEqualsCheck(is1, is2);
		if (check != null) {
			return check.booleanValue();
		}
		try {
			// The data is read in 20-byte chunks. readNBytes blocks until the buffer is full or
			// the stream ends, so a short count means end of stream.
			final byte[] buffer1 = new byte[20];
			final byte[] buffer2 = new byte[20];
			int n1;
			do {
				n1 = is1.readNBytes(buffer1, 0, buffer1.length);
				final int n2 = is2.readNBytes(buffer2, 0, buffer2.length);
				// Comparing the ranges with their own lengths also catches streams of different
				// size. For example, n1=0 and n2=5 are unequal.
				if (!Arrays.equals(buffer1, 0, n1, buffer2, 0, n2)) {
					return false;
				}
			} while (n1 == buffer1.length);
		} catch (final IOException e) {
			throw new RuntimeException("Error comparing streams '" + is1 + "' and '" + is2 + "'!");
		}
		return true;
	}

	/**
	 * Returns {@code true}, if equals. The parameter <em>collection</em> is
	 * stringified via {@link XCollectionUtils#toString(Collection, String, String, String)}.
	 *
	 * @param collection       - an arbitrary list with lenght >= 0
	 * @param collectionString - the result from {@code XCollectionUtils.toString}
	 * @return {@code true}, if equals
	 */
	public static boolean isEqual(final String collectionString, final String sep, final List<?> collection) {
		// A null collection only matches a null string.
		String collectionAsString = null;
		if (collection != null) {
			collectionAsString = XCollectionUtils.toString(collection, sep, null, null);
		}
		return Objects.equals(collectionString, collectionAsString);
	}

	/**
	 * Returns {@code true}, if equals. Comparison is made without regard to order.
	 *
	 * @param c1 - an arbitrary collection with length >= 0
	 * @param c2 - an arbitrary collection with length >= 0
	 * @return {@code true}, if equals
	 */
	public static <T> boolean isEqualIgnoreOrder(final Collection<T> c1, final Collection<T> c2) {
		final Boolean preCheck = preEqualsCheck(c1, c2);
		if (preCheck != null) {
			return preCheck.booleanValue();
		}

		/*
		 * A set already compares without regard to order.
		 */
		if (Set.class.isAssignableFrom(c1.getClass()) && Set.class.isAssignableFrom(c2.getClass())) {
			return Objects.equals(c1, c2);
		}
		// Copying into HashSets drops duplicates and counts, so [a, a, b] equals [a, b].
		return new HashSet<>(c1).equals(new HashSet<>(c2));
	}

	/**
	 * Returns {@code false}, if two {@link Object objects} are equal according to
	 * their {@code equals(Object)} method.
	 *
	 * @param o1 - a possible {@code null} {@link Object object}
	 * @param o2 - a possible {@code null} {@link Object object}
	 * @return - {@code false}, if two {@link Object objects} are equal according to
	 *         their {@code equals(Object)} method.
	 * @see Objects#equals(Object, Object)
	 */
	public static boolean notEquals(final Object o1, final Object o2) {
		return !Objects.equals(o1, o2);
	}

	/*
	 * Private
	 */

	private static Integer preCompareCheck(final Object o1, final Object o2, final boolean nullIsSmallest) {
		// For example, compare(null, 5, true) returns -1 and compare(null, 5, false) returns 1.
		if ((o1 == null) && (o2 == null)) {
			return 0;
		} else if ((o1 == null) && (o2 != null)) {
			return nullIsSmallest ? -1 : 1;
		} else if ((o1 != null) && (o2 == null)) {
			return nullIsSmallest ? 1 : -1;
		}

		return null;
	}

	private static Boolean preEqualsCheck(final Object o1, final Object o2) {
		// The same reference, including both null, is always equal.
		if (o1 == o2) {
			return Boolean.TRUE;
		} else if (((o1 == null) && (o2 != null)) || ((o1 != null) && (o2 == null))) {
			return Boolean.FALSE;
		}

		return null;
	}
}
