/*
 * Orders beans by one property that subclasses extract in getPropertyValue; the two values go to
 * CompareUtils.compare with the configured null placement, and the sign is flipped for descending
 * order. Subclasses only supply the extraction, because compare is final. The name appears only in
 * toString.
 */
package de.velvelor.base.compare;

import java.util.Comparator;

public abstract class AbstractGenericPropertyComparator<T_BEAN, T_PROP> implements Comparator<T_BEAN> {
	private boolean ascending = true;
	private boolean nullIsSmallest = true;
	private String name;

	public AbstractGenericPropertyComparator(final boolean ascending) {
		this.ascending = ascending;
	}

	public AbstractGenericPropertyComparator(final boolean ascending, final boolean nullIsSmallest) {
		this.ascending = ascending;
		this.nullIsSmallest = nullIsSmallest;
	}

	public AbstractGenericPropertyComparator(final String name, final boolean ascending) {
		this.name = name;
		this.ascending = ascending;
	}

	public AbstractGenericPropertyComparator(final String name, final boolean ascending, final boolean nullIsSmallest) {
		this.name = name;
		this.ascending = ascending;
		this.nullIsSmallest = nullIsSmallest;
	}

	protected int compareProperty(final T_PROP p1, final T_PROP p2) {
		final int result = CompareUtils.compare(p1, p2, this.nullIsSmallest);
		// Null placement is applied before the sign flip, so with nullIsSmallest true and
		// ascending false a null-versus-value result of -1 becomes 1 and nulls sort last.
		return this.ascending ? result : result * -1;
	}

	protected abstract T_PROP getPropertyValue(T_BEAN bean);

	@Override
	public final int compare(final T_BEAN b1, final T_BEAN b2) {
		// A null bean counts as a null property value, so getPropertyValue is never called with
		// null.
		final T_PROP p1 = (b1 != null) ? getPropertyValue(b1) : null;
		final T_PROP p2 = (b2 != null) ? getPropertyValue(b2) : null;
		return compareProperty(p1, p2);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("AbstractGenericPropertyComparator [name=");
		builder.append(this.name);
		builder.append(", ascending=");
		builder.append(this.ascending);
		builder.append(", nullIsSmallest=");
		builder.append(this.nullIsSmallest);
		builder.append("]");
		return builder.toString();
	}

}
