package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A tree whose siblings keep the order of their positions (as read) or of the
 * insert and move operations. These operations keep the parent id and the
 * prior sibling id of the affected items in line with the tree.
 */
public class Tree<ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>>
    extends AbstractTree<ID, POS, ITEM> {

    private static final Log LOG = LogFactory.getLog(Tree.class);

    /** orders siblings by position, null first. */
    private final Comparator<TreeNode<ITEM>> positionComparator = new TreeNodeItemComparator<>(
        Comparator.comparing(ITEM::getPosition, Comparator.nullsFirst(Comparator.<POS> naturalOrder())));

    /** if false, an item whose parent is missing is logged as a warning; it goes to the root either way. */
    private final boolean allowMissingParents;


    public Tree() {
        this(false);
    }


    public Tree(final boolean allowMissingParents) {
        super();

        this.allowMissingParents = allowMissingParents;
    }


    public Tree(final List<ITEM> items, final boolean allowMissingParents) {
        this(allowMissingParents);

        listToTree(items);
    }


    @Override
    public TreeNode<ITEM> deleteNodeAndChildren(final ID id) {
        TreeNode<ITEM> node = nodesById.get(id);
        if (node != null) {
            detach(node);
            unregister(node);
        }
        return node;
    }


    @Override
    public TreeNode<ITEM> deleteNodeAndMoveChildren(final ID id) {
        TreeNode<ITEM> node = nodesById.get(id);
        if (node != null) {
            TreeNode<ITEM> parent = node.getParent();
            TreeNode<ITEM> priorSibling = node.getPriorSibling();
            detach(node);
            nodesById.remove(id);

            // the children take the place of the node
            for (TreeNode<ITEM> child : node.getChildren()) {
                attach(child, parent, node.getItem().getParentId(), priorSibling);
                priorSibling = child;
            }
            node.getChildren().clear();
        }
        return node;
    }


    /**
     * Inserts the item below its parent after its prior sibling (first if it has none).
     */
    @Override
    public TreeNode<ITEM> insert(final ITEM item) {
        assert item != null;

        TreeNode<ITEM> parent = findParent(item.getParentId());
        TreeNode<ITEM> node = createNode(item);
        attach(node, parent, item.getParentId(), findPriorSibling(parent, item.getPriorSiblingId()));
        return node;
    }


    @Override
    public void insert(final TreeNode<ITEM> node, final ID parentId, final ID priorSiblingId) {
        assert node != null;
        assert node.getItem() != null;

        TreeNode<ITEM> parent = findParent(parentId);
        attach(node, parent, parentId, findPriorSibling(parent, priorSiblingId));
    }


    /**
     * Builds the tree from the items in any order; siblings are ordered by their positions.
     */
    @Override
    public void listToTree(final List<ITEM> items) {
        clear();

        if (items == null) {
            return;
        }

        for (ITEM item : items) {
            nodesById.put(item.getId(), createNode(item));
        }
        for (ITEM item : items) {
            TreeNode<ITEM> node = nodesById.get(item.getId());
            TreeNode<ITEM> parent = findParent(item.getParentId());
            node.setParent(parent);
            parent.getChildren().add(node);
        }
        sortAndLevel(root);
    }


    /**
     * @throws CircularReferenceException
     *             if the parent is the node or one of its sub nodes
     */
    @Override
    public void move(final ID id, final ID parentId, final ID priorSiblingId) {
        TreeNode<ITEM> node = nodesById.get(id);
        if (node == null) {
            throw new IllegalArgumentException("no node with id '" + id + "'");
        }
        TreeNode<ITEM> parent = findParent(parentId);
        for (TreeNode<ITEM> ancestor = parent; ancestor != null; ancestor = ancestor.getParent()) {
            if (ancestor == node) {
                throw new CircularReferenceException("node '" + id + "' can not be moved below '" + parentId + "'");
            }
        }
        TreeNode<ITEM> priorSibling = findPriorSibling(parent, priorSiblingId);
        if (priorSibling == node) {
            // after itself: the node stays where it is
            return;
        }

        detach(node);
        attach(node, parent, parentId, priorSibling);
    }


    @Override
    public void moveNodes(final Collection<ID> ids, final ID parentId, final ID priorSiblingId) {
        ID priorId = priorSiblingId;
        for (ID id : ids) {
            move(id, parentId, priorId);
            priorId = id;
        }
    }


    /**
     * Adds the node and its sub nodes below the parent after the prior sibling (first if null),
     * links the items and registers the nodes.
     */
    private void attach(final TreeNode<ITEM> node,
        final TreeNode<ITEM> parent,
        final ID parentId,
        final TreeNode<ITEM> priorSibling) {
        List<TreeNode<ITEM>> siblings = parent.getChildren();
        int index = priorSibling != null ? siblings.indexOf(priorSibling) + 1 : 0;
        siblings.add(index, node);
        node.setParent(parent);

        ITEM item = node.getItem();
        item.setParentId(parentId);
        item.setPriorSiblingId(priorSibling != null ? priorSibling.getItem().getId() : null);
        if (index + 1 < siblings.size()) {
            siblings.get(index + 1).getItem().setPriorSiblingId(item.getId());
        }

        register(node, parent.gethLevel() + 1);
    }


    private TreeNode<ITEM> createNode(final ITEM item) {
        TreeNode<ITEM> node = new TreeNode<>(item);
        node.setExpanded(item.isExpanded());
        return node;
    }


    /**
     * Removes the node from its parent; its next sibling follows its prior sibling then.
     */
    private void detach(final TreeNode<ITEM> node) {
        List<TreeNode<ITEM>> siblings = node.getParent().getChildren();
        int index = siblings.indexOf(node);
        siblings.remove(index);
        if (index < siblings.size()) {
            siblings.get(index).getItem().setPriorSiblingId(index > 0 ? siblings.get(index - 1).getItem().getId() : null);
        }
        node.setParent(null);
    }


    /**
     * @return the node of the parent id, the root for null or a missing parent (a warning unless allowed)
     */
    private TreeNode<ITEM> findParent(final ID parentId) {
        if (parentId == null) {
            return root;
        }
        TreeNode<ITEM> parent = nodesById.get(parentId);
        if (parent == null) {
            if (!allowMissingParents) {
                LOG.warn("parent '" + parentId + "' not found, using the root");
            }
            return root;
        }
        return parent;
    }


    /**
     * @return the node of the prior sibling id, null for null
     */
    private TreeNode<ITEM> findPriorSibling(final TreeNode<ITEM> parent, final ID priorSiblingId) {
        if (priorSiblingId == null) {
            return null;
        }
        TreeNode<ITEM> priorSibling = nodesById.get(priorSiblingId);
        if (priorSibling == null || priorSibling.getParent() != parent) {
            throw new IllegalArgumentException("prior sibling '" + priorSiblingId + "' is not a child of the parent");
        }
        return priorSibling;
    }


    /**
     * Sets the hLevel of the node and its sub nodes and registers them by their ids.
     */
    private void register(final TreeNode<ITEM> node, final int hLevel) {
        node.sethLevel(hLevel);
        nodesById.put(node.getItem().getId(), node);
        for (TreeNode<ITEM> child : node.getChildren()) {
            register(child, hLevel + 1);
        }
    }


    /**
     * Sorts the sub nodes by position, sets their hLevels and the prior sibling ids of their items.
     */
    private void sortAndLevel(final TreeNode<ITEM> node) {
        node.getChildren().sort(positionComparator);
        ID priorSiblingId = null;
        for (TreeNode<ITEM> child : node.getChildren()) {
            child.getItem().setPriorSiblingId(priorSiblingId);
            priorSiblingId = child.getItem().getId();
            child.sethLevel(node.gethLevel() + 1);
            sortAndLevel(child);
        }
    }


    private void unregister(final TreeNode<ITEM> node) {
        nodesById.remove(node.getItem().getId());
        for (TreeNode<ITEM> child : node.getChildren()) {
            unregister(child);
        }
    }
}
