package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.util.XCollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * All accepted items are direct children of the root at level 0, kept in comparator order. A null
 * callback accepts every item.
 */
public class FlatSortedTree<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>>
    extends AbstractTree<ID, POS, ITEM>
    implements ISortedTree<ITEM> {

    // the acceptor which filters out the nodes that should not be in this tree
    private final IAcceptItemCallback<ITEM> acceptItemCallback;
    /** the comparator used to resort the tree. */
    private TreeNodeItemComparator<ID, POS, ITEM> treeNodeItemComparator;


    public FlatSortedTree(final Comparator<ITEM> itemComparator) {
        // No filter, so every item is accepted.
        this(null, itemComparator);
    }


    public FlatSortedTree(final IAcceptItemCallback<ITEM> acceptItemCallback, final Comparator<ITEM> itemComparator) {
        super();

        assert itemComparator != null;

        this.acceptItemCallback = acceptItemCallback;
        treeNodeItemComparator = new TreeNodeItemComparator<>(itemComparator);
    }


    /**
     * Deletes the node with the given id; as we are a flat list, it has no children.
     */
    @Override
    public TreeNode<ITEM> deleteNodeAndChildren(final ID id) {
        return deleteNode(id);
    }


    /**
     * Deletes the node with the given id; as we are a flat list, it has no children.
     */
    @Override
    public TreeNode<ITEM> deleteNodeAndMoveChildren(final ID id) {
        return deleteNode(id);
    }


    @Override
    public TreeNode<ITEM> insert(final ITEM item) {
        assert item != null;

        if (!acceptItem(item)) {
            return null;
        }

        List<TreeNode<ITEM>> rootChildren = root.getChildren();
        TreeNode<ITEM> newNode = createTreeNode(item);

        // find the position
        int pos;
        // Scans from the end for the last node that is not greater than the new one, so equal
        // nodes keep their insertion order. For example, with keys [1,3,3,5] and a new 3 the scan
        // stops at index 2 and the node goes to index 3. An empty list gives pos -1 and index 0.
        for (pos = rootChildren.size() - 1; pos >= 0; pos--) {
            TreeNode<ITEM> comparisonNode = rootChildren.get(pos);
            int compareResult = treeNodeItemComparator.compare(comparisonNode, newNode);
            if (compareResult <= 0) {
                break;
            }
        }
        root.getChildren().add(pos + 1, newNode);

        // register the new node by its id
        nodesById.put(item.getId(), newNode);

        return newNode;
    }


    @Override
    public void insert(final TreeNode<ITEM> node,
        final ID parentId,
        final ID priorSiblingId) {
        assert node != null;
        assert node.getItem() != null;

        List<TreeNode<ITEM>> rootChildren = root.getChildren();
        // parentId and priorSiblingId are ignored. The given node and its whole subtree, collapsed
        // parts included, are flattened, and each accepted item gets a new level-0 node.
        new TreeProcessor.Builder<>(node).
            visitRootNode(true).visitCollapsedSubTrees(true).build().
            processTree((subNode, level) -> {
                ITEM item = subNode.getItem();
                if (!acceptItem(item)) {
                    return;
                }

                TreeNode<ITEM> newNode = createTreeNode(item);
                // Nodes are appended unsorted; resort() orders them once afterwards.
                rootChildren.add(newNode);
                nodesById.put(item.getId(), newNode);
            });

        resort();
    }


    @Override
    public void itemUpdated(final ITEM item) {
        assert item != null;

        // remove the node from the tree when the item is no longer accepted
        if (!acceptItem(item)) {
            // Not accepted any more, so the item is removed. Otherwise only the order is
            // refreshed, and an accepted item that is not yet in the tree is not added.
            deleteNode(item.getId());
        } else {
            // otherwise resort the child nodes
            resort();
        }
    }


    @Override
    public void listToTree(final List<ITEM> items) {
        // check the items
        listToTreeImpl(items, true);
    }


    /**
     * Fills the tree, does not check the items against the acceptItemCallback.
     * 
     * @param items
     *            the items which should be inserted into the tree
     */
    public void listToTreeUnchecked(final List<ITEM> items) {
        // do not check the items
        listToTreeImpl(items, false);
    }


    /**
     * Not supported, as we are a flat list.
     */
    @Override
    public void move(final ID id, final ID parentId, final ID priorSiblingId) {
        throw new UnsupportedOperationException();
    }


    /**
     * Not supported, as we are a flat list.
     */
    @Override
    public void moveNodes(final Collection<ID> ids, final ID parentId, final ID priorSiblingId) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void sort(final Comparator<ITEM> itemComparator) {
        assert itemComparator != null;

        treeNodeItemComparator = new TreeNodeItemComparator<>(itemComparator);

        // now we have to resort the whole tree
        resort();
    }


    private boolean acceptItem(final ITEM item) {
        return acceptItemCallback == null || acceptItemCallback.accepts(item);
    }


    private TreeNode<ITEM> createTreeNode(final ITEM item) {
        // The node is not added to the root's children here; the caller adds it and registers its
        // id.
        TreeNode<ITEM> newNode = new TreeNode<>(item);

        // the root is the parent of every node; the caller adds the node to its children
        newNode.setParent(root);

        // flat list -> all nodes are on level 0
        newNode.sethLevel(0);

        return newNode;
    }


    /**
     * @param id
     *            the id of the node which should be deleted from the tree
     */
    private TreeNode<ITEM> deleteNode(final ID id) {
        assert id != null;

        TreeNode<ITEM> node = nodesById.get(id);

        if (node != null) {
            // the root can not be deleted -> throw an exception
            if (root == node) {
                throw new IllegalArgumentException("The root node can not be deleted!");
            }

            // remove the node from root
            root.getChildren().remove(node);

            // remove the node from the id-node map
            nodesById.remove(id);
        }

        return node;
    }


    /**
     * @param items
     *            the items which should be inserted into the tree
     * @param checkItems
     *            check the items against the accept method if true, else fill the tree with the items unchecked
     */
    private void listToTreeImpl(final List<ITEM> items, final boolean checkItems) {
        // first do a clear to ensure that the tree is empty
        // and starts from scratch
        clear();

        // A null or empty list leaves the tree empty after the clear.
        if (XCollectionUtils.isEmpty(items)) {
            return;
        }

        List<TreeNode<ITEM>> rootChildren = root.getChildren();
        for (ITEM item : items) {

            // When called from listToTreeUnchecked, items are added even if the callback would
            // reject them.
            if (checkItems && !acceptItem(item)) {
                continue;
            }

            // create a node for the item and set it up
            TreeNode<ITEM> newNode = createTreeNode(item);

            // add the node to the children of root
            rootChildren.add(newNode);

            // register the new node by its id
            nodesById.put(item.getId(), newNode);
        }

        resort();
    }


    private void resort() {
        // now resort the tree
        Collections.sort(root.getChildren(), treeNodeItemComparator);
    }
}
