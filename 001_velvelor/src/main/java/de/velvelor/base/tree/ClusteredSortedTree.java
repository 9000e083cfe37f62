package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class implements a sorted tree whose root has a fixed set of cluster nodes
 * as children. Each item is inserted as a leaf below the first cluster node that
 * accepts it; items accepted by no cluster are not inserted.
 * Leaves can be deleted, but the root and the cluster nodes can not, and no node
 * can be moved.
 */
public class ClusteredSortedTree<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>>
    extends AbstractTree<ID, POS, ITEM>
    implements ISortedTree<ITEM> {

    /** the comparator used to resort the tree. */
    private TreeNodeItemComparator<ID, POS, ITEM> treeNodeItemComparator;


    /**
     * Every cluster node needs an item, because its id is registered. The list order is the
     * priority order when several clusters accept the same item.
     */
    public ClusteredSortedTree(final List<ClusterTreeNode<ITEM>> clusterNodes, final Comparator<ITEM> itemComparator) {
        super();

        assert clusterNodes != null;

        insertClusterNodes(clusterNodes);
        this.treeNodeItemComparator = new TreeNodeItemComparator<>(itemComparator);
    }


    public ClusteredSortedTree(final List<ClusterTreeNode<ITEM>> clusterNodes,
        final TreeNodeItemComparator<ID, POS, ITEM> treeNodeItemComparator) {
        super();

        assert clusterNodes != null;

        insertClusterNodes(clusterNodes);
        this.treeNodeItemComparator = treeNodeItemComparator;
    }


    @Override
    public void clear() {
        // The cluster nodes stay in place and are only emptied. They are registered again
        // afterwards because the id map was cleared.
        for (TreeNode<ITEM> rootChild : root.getChildren()) {
            rootChild.getChildren().clear();
        }
        nodesById.clear();

        for (TreeNode<ITEM> clusterNode : root.getChildren()) {
            nodesById.put(clusterNode.getItem().getId(), clusterNode);
        }
    }


    /**
     * Deletes the leaf node with the given id; leaves have no children.
     */
    @Override
    public TreeNode<ITEM> deleteNodeAndChildren(final ID id) {
        // Unknown ids return null. A cluster id throws IllegalArgumentException.
        return deleteNode(id);
    }


    /**
     * Deletes the leaf node with the given id; leaves have no children.
     */
    @Override
    public TreeNode<ITEM> deleteNodeAndMoveChildren(final ID id) {
        return deleteNode(id);
    }


    @Override
    public TreeNode<ITEM> insert(final ITEM item) {
        assert item != null;

        TreeNode<ITEM> newNode = createTreeNodeInCluster(item);
        if (newNode != null) {
            // Only the cluster that received the node is re-sorted.
            Collections.sort(newNode.getParent().getChildren(), treeNodeItemComparator);
        }

        return newNode;
    }


    /**
     * Not supported.
     */
    @Override
    public void insert(final TreeNode<ITEM> node,
        final ID parentId,
        final ID priorSiblingId) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void itemUpdated(final ITEM item) {
        // The item is reinserted through insert(), so it may move to another cluster, or drop out
        // when no cluster accepts it any longer. Items that are not in the tree are ignored.
        assert item != null;

        // remove the node from the tree if it is contained
        if (deleteNode(item.getId()) != null) {
            // and reinsert the item
            // if an item has been updated it is easiest just
            // to remove the old one and reinsert a new one
            insert(item);
        }
    }


    @Override
    public void listToTree(final List<ITEM> items) {
        // first do a clear to ensure that the tree is empty
        // and starts from scratch
        clear();

        // A null list leaves only the empty cluster nodes.
        if (items == null) {
            return;
        }

        for (ITEM item : items) {
            // Nodes are added unsorted and all clusters are sorted once afterwards, instead of
            // sorting after each item as insert() does.
            createTreeNodeInCluster(item);
        }

        resort();
    }


    /**
     * Not supported.
     */
    @Override
    public void move(final ID id, final ID parentId, final ID priorSiblingId) {
        throw new UnsupportedOperationException();
    }


    /**
     * Not supported.
     */
    @Override
    public void moveNodes(final Collection<ID> ids, final ID parentId, final ID priorSiblingId) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void sort(final Comparator<ITEM> itemComparator) {
        this.treeNodeItemComparator = new TreeNodeItemComparator<>(itemComparator);

        // now we have to resort the whole tree
        resort();
    }


    /**
     * @param item
     *            the item which should inserted into the tree
     * @return the created TreeNode, null if it has not been inserted
     */
    private TreeNode<ITEM> createTreeNodeInCluster(final ITEM item) {
        TreeNode<ITEM> parent = determineCluster(item);
        if (parent == null) {
            return null;
        }

        TreeNode<ITEM> newNode = new TreeNode<>(item);

        // set the parent of the newNode then get the parents children, and add
        // newNode as a child
        newNode.setParent(parent);
        // Items always become direct leaves of their cluster; their own hierarchy is not used.
        newNode.getParent().getChildren().add(newNode);

        // set newNode's hLevel to the parent's level + 1
        newNode.sethLevel(parent.gethLevel() + 1);

        // register the new node by its id
        nodesById.put(item.getId(), newNode);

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
            // root or its cluster children can not be deleted -> throw an exception
            if (root == node ||
                root == node.getParent()) {
                throw new IllegalArgumentException("The root node and the cluster nodes can not be deleted!");
            }

            // remove the node from its parent
            node.getParent().getChildren().remove(node);

            // remove the node from the id-node map
            nodesById.remove(node.getItem().getId());
        }

        return node;
    }


    private TreeNode<ITEM> determineCluster(final ITEM item) {
        List<TreeNode<ITEM>> rootChildren = root.getChildren();
        for (TreeNode<ITEM> cluster : rootChildren) {
            // The cast holds because root children are only added by insertClusterNodes. The first
            // accepting cluster wins.
            if (((ClusterTreeNode<ITEM>) cluster).accepts(item)) {
                return cluster;
            }
        }
        return null;
    }


    private void insertClusterNodes(final List<ClusterTreeNode<ITEM>> clusterNodes) {
        List<TreeNode<ITEM>> rootChildren = root.getChildren();
        for (TreeNode<ITEM> clusterNode : clusterNodes) {
            assert clusterNode.getItem() != null;

            rootChildren.add(clusterNode);
            clusterNode.setParent(root);
            clusterNode.sethLevel(root.gethLevel() + 1);
            // Clusters are expanded so that their leaves are visible.
            clusterNode.setExpanded(true);

            nodesById.put(clusterNode.getItem().getId(), clusterNode);
        }
    }


    private void resort() {
        // Only the leaves within each cluster are sorted; the clusters keep the order given to the
        // constructor.
        for (TreeNode<ITEM> clusterNode : root.getChildren()) {
            // now resort the tree
            Collections.sort(clusterNode.getChildren(), treeNodeItemComparator);
        }
    }
}
