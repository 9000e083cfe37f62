/*
 * Orders tree nodes by handing their items to a given item comparator, so nodes sort by the same
 * rules as the items they wrap.
 */
package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;

import java.util.Comparator;

/**
 * Compares tree nodes by their items.
 */
public class TreeNodeItemComparator<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>>
    implements Comparator<TreeNode<ITEM>> {

    private final Comparator<ITEM> itemComparator;


    public TreeNodeItemComparator(final Comparator<ITEM> itemComparator) {
        // The assertion only runs when assertions are enabled; otherwise a null comparator fails
        // at the first compare.
        assert itemComparator != null;

        this.itemComparator = itemComparator;
    }


    @Override
    public int compare(final TreeNode<ITEM> node1, final TreeNode<ITEM> node2) {
        // Null items are passed on unchanged, so the item comparator decides where they sort.
        return itemComparator.compare(node1.getItem(), node2.getItem());
    }
}
