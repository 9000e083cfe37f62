/*
 * Gives implementers an integer sort index, with one shared comparator and a helper that puts the
 * given values into a list ordered by that index.
 */
package de.velvelor.base.enums;

import de.velvelor.base.util.XCollectionUtils;

import java.util.Comparator;
import java.util.List;

// -------------------------------------------------------------
public interface IEnumWithSortOrder {

    // -------------------------------------------------------------
    static class SortIdxComparator implements Comparator<IEnumWithSortOrder> {

        // -------------------------------------------------------------
        @Override
        public int compare(IEnumWithSortOrder o1, IEnumWithSortOrder o2) {
            // Subtraction orders ascending, e.g. indices 3 and 7 give -4 so 3 comes first; this
            // holds only while the difference stays within int range.
            return o1.getSortIdx() - o2.getSortIdx();
        }
    }

    SortIdxComparator COMP = new SortIdxComparator();

    // -------------------------------------------------------------
    int getSortIdx();

    // -------------------------------------------------------------
    static <T extends IEnumWithSortOrder> List<T> sort(T... e) {
        // The created list is sorted in place with COMP and returned.
        final var l = XCollectionUtils.<T> createList(e);
        l.sort(COMP);
        return l;
    }
}
