/*
 * Shared base for trees that index every inserted node by item id beside a root node, which
 * subclasses fill; lookups, emptiness and size are answered from these two structures.
 */
package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.util.XCollectionUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractTree<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>>
    implements ITree<ID, POS, ITEM> {

    /** the nodes by their IDs. */
    protected final Map<ID, TreeNode<ITEM>> nodesById = new HashMap<>();

    /** the root node. */
    protected final TreeNode<ITEM> root = new TreeNode<>(true, -1);

    /** Constructor. */
    public AbstractTree() {
    }


    @Override
    public void clear() {
        // Only the root's direct children are detached; subclasses that keep fixed nodes under the
        // root override this.
        root.getChildren().clear();
        nodesById.clear();
    }


    @Override
    public TreeNode<ITEM> getNodeById(final ID id) {
        return nodesById.get(id);
    }


    @Override
    public ITEM getNodeItemById(final ID id) {
        TreeNode<ITEM> node = getNodeById(id);

        return node != null ? node.getItem() : null;
    }


    @Override
    public TreeNode<ITEM> getRootNode() {
        return root;
    }


    @Override
    public boolean hasNode(final ID id) {
        return getNodeById(id) != null;
    }


    @Override
    public boolean isEmpty() {
        return XCollectionUtils.isEmpty(root.getChildren());
    }


    @Override
    public int size() {
        // Counts indexed nodes, so in ClusteredSortedTree the cluster nodes count too.
        return nodesById.size();
    }
}
