/*
 * Reads the named property from both objects with XPropertyUtils.getProperty and passes the values
 * to the inherited compare, which decides direction and null placement.
 */
package de.velvelor.base.compare;

import de.velvelor.base.util.XPropertyUtils;

public class GenericPropertyComparator<T> extends GenericComparator<T> {
	private String property;

	public GenericPropertyComparator(final String property) {
		this(property, true);
	}

	public GenericPropertyComparator(final String property, final boolean ascending) {
		super(ascending);
		// The non-null property name is only checked when assertions are enabled.
		assert property != null;
		this.property = property;
	}

	public GenericPropertyComparator(final String property, final boolean ascending, final boolean nullIsSmallest) {
		super(ascending, nullIsSmallest);
		assert property != null;
		this.property = property;
	}

	@Override
	public int compare(final T o1, final T o2) {
		// The unchecked cast to T is not verified at runtime because of erasure, so the property
		// values need not really be of type T.
		final T obj1 = (T) XPropertyUtils.getProperty(o1, this.property);
		final T obj2 = (T) XPropertyUtils.getProperty(o2, this.property);

		return super.compare(obj1, obj2);
	}
}
