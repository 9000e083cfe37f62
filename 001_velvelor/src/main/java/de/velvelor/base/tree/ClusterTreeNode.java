package de.velvelor.base.tree;

/**
 * This subclass of TreeNode is used to create a first level cluster node in a tree.
 *
 */
public class ClusterTreeNode<ITEM> extends TreeNode<ITEM> {

    private final IAcceptItemCallback<ITEM> acceptItemCallback;


    /**
     * The callback must not be null, since accepts() calls it directly.
     */
    public ClusterTreeNode(final IAcceptItemCallback<ITEM> acceptItemCallback) {
        super();

        this.acceptItemCallback = acceptItemCallback;
    }


    public boolean accepts(final ITEM item) {
        // Which items belong to the cluster is decided only by the callback.
        return acceptItemCallback.accepts(item);
    }


}
