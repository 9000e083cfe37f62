package de.velvelor.base.tree;

import java.util.Comparator;

/**
 * Trees that keep their nodes in comparator order. sort() replaces the comparator and reorders all
 * nodes.
 */
public interface ISortedTree<ITEM> {

    /**
     * Updates the tree after the given item has changed.
     * 
     * @param item
     *            the item, which has been updated
     */
    public void itemUpdated(final ITEM item);

    /**
     * Sort the tree with the given comparator.
     *
     * @param itemComparator
     *            the comparator to sort the items with
     */
    public void sort(final Comparator<ITEM> itemComparator);


}
