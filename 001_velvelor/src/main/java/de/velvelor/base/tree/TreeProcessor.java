package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;

import java.util.function.ObjIntConsumer;

/**
 * Walks a tree depth-first in pre-order and reports every visited node with its level;
 * the children of the start node are on level 0, the start node itself on level -1.
 */
public class TreeProcessor<ITEM> {

    private final TreeNode<ITEM> start;
    private final boolean visitRootNode;
    private final boolean visitCollapsedSubTrees;
    private final boolean visitClusterNodes;
    private final SkipNodeCallback<ITEM> skipNodeCallback;


    TreeProcessor(final TreeNode<ITEM> start,
        final boolean visitRootNode,
        final boolean visitCollapsedSubTrees,
        final boolean visitClusterNodes,
        final SkipNodeCallback<ITEM> skipNodeCallback) {
        assert start != null;

        this.start = start;
        this.visitRootNode = visitRootNode;
        this.visitCollapsedSubTrees = visitCollapsedSubTrees;
        this.visitClusterNodes = visitClusterNodes;
        this.skipNodeCallback = skipNodeCallback;
    }


    /**
     * @param callback
     *            receives each visited node and its level
     */
    public void processTree(final ObjIntConsumer<TreeNode<ITEM>> callback) {
        if (visitRootNode) {
            visit(start, -1, callback);
        } else {
            visitChildren(start, 0, callback);
        }
    }


    private void visit(final TreeNode<ITEM> node, final int hLevel, final ObjIntConsumer<TreeNode<ITEM>> callback) {
        // a skipped node is left out together with its sub tree
        if (skipNodeCallback != null && skipNodeCallback.skip(node)) {
            return;
        }
        // cluster nodes may be left out, but not their children
        if (visitClusterNodes || !(node instanceof ClusterTreeNode)) {
            callback.accept(node, hLevel);
        }
        if (visitCollapsedSubTrees || node.isExpanded()) {
            visitChildren(node, hLevel + 1, callback);
        }
    }


    private void visitChildren(final TreeNode<ITEM> node, final int hLevel, final ObjIntConsumer<TreeNode<ITEM>> callback) {
        for (TreeNode<ITEM> child : node.getChildren()) {
            visit(child, hLevel, callback);
        }
    }


    /**
     * Builds a processor; by default neither the start node, nor the children of collapsed nodes,
     * nor cluster nodes are visited.
     */
    public static class Builder<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> {

        private final TreeNode<ITEM> start;
        private boolean visitRootNode;
        private boolean visitCollapsedSubTrees;
        private boolean visitClusterNodes;
        private SkipNodeCallback<ITEM> skipNodeCallback;


        public Builder(final TreeNode<ITEM> start) {
            this.start = start;
        }


        public Builder(final ITree<ID, POS, ITEM> tree) {
            this(tree.getRootNode());
        }


        public Builder<ID, POS, ITEM> visitRootNode(final boolean visitRootNode) {
            this.visitRootNode = visitRootNode;
            return this;
        }


        public Builder<ID, POS, ITEM> visitCollapsedSubTrees(final boolean visitCollapsedSubTrees) {
            this.visitCollapsedSubTrees = visitCollapsedSubTrees;
            return this;
        }


        public Builder<ID, POS, ITEM> visitClusterNodes(final boolean visitClusterNodes) {
            this.visitClusterNodes = visitClusterNodes;
            return this;
        }


        /**
         * @param skipNodeCallback
         *            decides which nodes are left out with their sub trees, null for none
         */
        public Builder<ID, POS, ITEM> skipNodeCallback(final SkipNodeCallback<ITEM> skipNodeCallback) {
            this.skipNodeCallback = skipNodeCallback;
            return this;
        }


        public TreeProcessor<ITEM> build() {
            return new TreeProcessor<>(start, visitRootNode, visitCollapsedSubTrees, visitClusterNodes, skipNodeCallback);
        }
    }
}
