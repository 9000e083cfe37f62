package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;

import java.util.Collection;
import java.util.List;

/**
 * Tree of items indexed by their ID. POS is the comparable position type of the items.
 */
public interface ITree<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> {

    public void clear();

    /**
     * Returns the removed node, or null when no node has the id.
     */
    public TreeNode<ITEM> deleteNodeAndChildren(final ID id);

    public TreeNode<ITEM> deleteNodeAndMoveChildren(final ID id);

    /**
     * Returns null when no node has the id.
     */
    public TreeNode<ITEM> getNodeById(final ID id);

    /**
     * Returns the item for a node, similar to itemTree.getNode(id).getItem(), but with null checking.
     * 
     * @param id
     *            the id of the node
     * @return the node item
     */
    public ITEM getNodeItemById(final ID id);

    public TreeNode<ITEM> getRootNode();

    public boolean hasNode(final ID id);

    /**
     * inserts the item into the tree.
     * 
     * @param item
     *            the item, which should be inserted
     * @return the created node
     */
    public TreeNode<ITEM> insert(final ITEM item);

    /**
     * Inserts the node and its sub nodes into the tree.
     *
     * @param node
     *            the tree of nodes
     * @param parentId
     *            the id of the parent the node should be attached to
     * @param priorSiblingId
     *            the id of the node to insert our node after
     */
    public void insert(final TreeNode<ITEM> node,
        final ID parentId,
        final ID priorSiblingId);

    public boolean isEmpty();

    /**
     * Replaces the whole content with the given items.
     */
    public void listToTree(final List<ITEM> items);

    /**
     * move the provided node (and all of its children) from its current parent
     * to the given new parent.
     * 
     * @param id
     *            the node id
     * @param parentId
     *            the destination node id
     * @param priorSiblingId
     *            the id of the node to insert the moved node after, in the sibling list
     *            of the destination parent
     */
    public void move(final ID id, final ID parentId, final ID priorSiblingId);

    /**
     * move the provided nodes (and all of their children) from their current parents
     * to the given new parent.
     * 
     * @param ids
     *            the node ids
     * @param parentId
     *            the destination node id
     * @param priorSiblingId
     *            the id of the node to insert the moved nodes after, in the sibling list
     *            of the destination parent
     */
    public void moveNodes(final Collection<ID> ids, final ID parentId, final ID priorSiblingId);

    /**
     * Number of nodes registered by id, which may include structural nodes such as clusters.
     */
    public int size();

}
