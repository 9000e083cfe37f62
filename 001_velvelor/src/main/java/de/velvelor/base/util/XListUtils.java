package de.velvelor.base.util;

import java.util.List;

/**
 * The XListUtils class.
 */
public class XListUtils {

	/**
	 * moves an element inside a list
	 * 
	 * @param l
	 *          the list
	 * @param fromIdx
	 *          the from index
	 * @param toIdx
	 *          the to index
	 * @param <T>
	 *          the list type
	 */
	public static <T> void moveElement(List<T> l, int fromIdx, int toIdx) {
		assert l != null;
		assert fromIdx >= 0 && fromIdx < l.size();
		assert toIdx >= 0 && toIdx <= l.size();

		// When moving forward, the element is inserted first and then removed, and fromIdx stays
		// valid because the insert lands after it. For example, [a,b,c,d] moved from 0 to 3 gives
		// [b,c,a,d]. toIdx may equal size.
		if (fromIdx < toIdx) {
			T e = l.get(fromIdx);
			l.add(toIdx, e);
			l.remove(fromIdx);
		} else {
			T e = l.remove(fromIdx);
			l.add(toIdx, e);
		}

	}

	/**
	 * Default constructor
	 */
	private XListUtils() {
		// EMPTY
	}
}
