package de.velvelor.base.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates the nodes below a start node in the order of the {@link TreeProcessor};
 * the start node is not returned. The nodes are collected when the iterator is built.
 */
public class TreeIterator<ITEM> {

    private final List<TreeNode<ITEM>> nodes = new ArrayList<>();
    private final List<Integer> hLevels = new ArrayList<>();
    /** the index of the node next() returns. */
    private int index;


    private TreeIterator(final TreeProcessor<ITEM> processor) {
        processor.processTree((node, hLevel) -> {
            nodes.add(node);
            hLevels.add(hLevel);
        });
    }


    public boolean hasNext() {
        return index < nodes.size();
    }


    public TreeNode<ITEM> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return nodes.get(index++);
    }


    /**
     * Steps back, so that next() returns the last returned node again.
     */
    public void prev() {
        assert index > 0;

        index--;
    }


    /**
     * @return the level of the last returned node, 0 for the children of the start node
     */
    public int getHLevel() {
        return hLevels.get(index - 1);
    }


    public static class Builder<ITEM> {

        private final TreeNode<ITEM> start;
        private boolean visitCollapsedSubTrees;
        private SkipNodeCallback<ITEM> skipNodeCallback;


        public Builder(final TreeNode<ITEM> start) {
            this.start = start;
        }


        public Builder<ITEM> visitCollapsedSubTrees(final boolean visitCollapsedSubTrees) {
            this.visitCollapsedSubTrees = visitCollapsedSubTrees;
            return this;
        }


        /**
         * @param skipNodeCallback
         *            decides which nodes are left out with their sub trees, null for none
         */
        public Builder<ITEM> skipNodeCallback(final SkipNodeCallback<ITEM> skipNodeCallback) {
            this.skipNodeCallback = skipNodeCallback;
            return this;
        }


        public TreeIterator<ITEM> build() {
            return new TreeIterator<>(new TreeProcessor<>(start, false, visitCollapsedSubTrees, true, skipNodeCallback));
        }
    }
}
