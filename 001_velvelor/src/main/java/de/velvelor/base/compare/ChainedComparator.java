/*
 * Sorts by several criteria: compare asks each comparator in insertion order and returns the first
 * nonzero result, so later comparators only break ties of earlier ones. An empty chain yields 0,
 * treating all objects as equal.
 */
package de.velvelor.base.compare;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements a comparator of comparators.
 */
public class ChainedComparator<T> implements Comparator<T> {
	private final List<Comparator<?>> comparatorChain = new LinkedList<>();

	public ChainedComparator() {
	}

	/**
	 * @param comparatorChain the comparators. Must not be {@code null}
	 */
	@SafeVarargs
	public ChainedComparator(final Comparator<?>... comparatorChain) {
		assert comparatorChain != null;
		this.comparatorChain.addAll(Arrays.asList(comparatorChain));
	}

	public void addComparator(final Comparator<?> comparator) {
		this.comparatorChain.add(comparator);
	}

	@Override
	public int compare(final T o1, final T o2) {
		int result = 0;
		// The raw type skips compile-time checks, so every comparator in the chain must accept the
		// objects being compared.
		for (final Comparator c : this.comparatorChain) {
			result = c.compare(o1, o2);
			if (result != 0) {
				break;
			}
		}

		return result;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ChainedComparator [comparatorChain=");
		builder.append(this.comparatorChain);
		builder.append("]");
		return builder.toString();
	}

}
