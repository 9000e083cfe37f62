/*
 * Compares objects directly through CompareUtils.compare, placing nulls by nullIsSmallest and
 * negating the result when ascending is false.
 */
package de.velvelor.base.compare;

import java.util.Comparator;

public class GenericComparator<T> implements Comparator<T> {
	private boolean ascending = true;
	private boolean nullIsSmallest = true;

	public GenericComparator(final boolean ascending) {
		this.ascending = ascending;
	}

	public GenericComparator(final boolean ascending, final boolean nullIsSmallest) {
		this.ascending = ascending;
		this.nullIsSmallest = nullIsSmallest;
	}

	@Override
	public int compare(final T o1, final T o2) {
		final int result = CompareUtils.compare(o1, o2, this.nullIsSmallest);
		return this.ascending ? result : result * -1;
	}
}
