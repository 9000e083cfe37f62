package de.velvelor.base.tree;

import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XLogUtils;
import de.velvelor.base.util.XLogUtils.LogLevel;
import de.velvelor.base.util.XStringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Handy helper functions for the {@link Tree} class.
 */
public final class TreeUtils {

    /**
     * Builds the tree from a copy of the items. When exactly one top-level node results, that node
     * is returned in place of the root and its parent link is cleared, so callers get a node that
     * reads as a root. With zero or several top-level nodes, the tree's own root is returned
     * unchanged.
     */
    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> TreeNode<ITEM> createTreeFromCollection(
            Collection<ITEM> items) {
        Tree<ID, POS, ITEM> t = new Tree<>(true);
        t.listToTree(new ArrayList<ITEM>(items));
        TreeNode<ITEM> root = t.getRootNode();
        if (!root.getChildren().isEmpty() && root.getChildren().size() == 1) {
            root = root.getChildren().get(0);
            root.setParent(null);
        }
        return root;
    }

    /**
     * Returns the id of the last direct child, or null when getLastChild yields no node.
     */
    public static <ID, ITEM extends IHierarchical<ID, ?>> ID getLastChildId(TreeNode<ITEM> parent) {
        assert parent != null;
        TreeNode<ITEM> lastChild = parent.getLastChild();
        return lastChild != null ? lastChild.getItem().getId() : null;
    }

    /**
     * Depth-first search: the node's own item is checked first, then each child subtree in order,
     * and the search stops at the first match. A node whose item is null never matches but its
     * children are still searched.
     */
    public static <ID, ITEM extends IHierarchical<ID, ?>> boolean hasNode(TreeNode<ITEM> root, ID id) {
        assert root != null;
        assert id != null;
        if (root.getItem() != null && id.equals(root.getItem().getId())) {
            return true;
        }
        boolean hasNode = false;
        if (root.hasChildren()) {
            for (TreeNode<ITEM> child : root.getChildren()) {
                hasNode = hasNode(child, id);
                if (hasNode) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> void prettyDebug(
            ITree<ID, POS, ITEM> tree, Log log) {
        prettyLog(tree.getRootNode(), log, LogLevel.DEBUG);
    }

    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> void prettyDebug(
            TreeNode<ITEM> root, Log log) {
        prettyLog(root, log, LogLevel.DEBUG);
    }

    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> void prettyLog(
            ITree<ID, POS, ITEM> tree, Log log, LogLevel logLevel) {
        prettyLog(tree.getRootNode(), log, logLevel);
    }

    /**
     * Does nothing unless the level is enabled, so no strings are built for disabled levels. A
     * root without children logs "<empty>" and its own item is not printed.
     */
    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> void prettyLog(
            TreeNode<ITEM> root, Log log, LogLevel logLevel) {
        if (XLogUtils.isLevelEnabled(log, logLevel)) {
            if (XCollectionUtils.isEmpty(root.getChildren())) {
                XLogUtils.log(log, logLevel, "<empty>");
                return;
            }

            // Collapsed subtrees are always included. The indentation uses the level passed by the
            // processor, while the printed hLevel is the node's own gethLevel value, so the two
            // can differ.
            new TreeProcessor.Builder<>(root).visitCollapsedSubTrees(true).build()
                    .processTree((node, hLevel) -> {
                        StringBuffer s = new StringBuffer(XStringUtils.space(hLevel));
                        if (node.getItem() != null) {
                            s.append(node.getItem()).append(", hLevel=").append(node.gethLevel());
                        } else {
                            s.append("<empty>");
                        }
                        XLogUtils.log(log, logLevel, s.toString());
                    });
        }
    }

    /**
     * Processes the tree and returns an item list.
     * 
     * @param tree                   to process
     * @param visitCollapsedSubTrees whether collapsed sub trees should be visited or not
     * @param skipClusterNodes       whether cluster nodes should be skipped or not
     * @param <ID>                   the type of the ids from the items
     * @param <POS>                  the type of the position from the items
     * @param <ITEM>                 the type of the items
     * @return the items in a list
     */
    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> List<ITEM> treeToItemList(
            ITree<ID, POS, ITEM> tree, boolean visitCollapsedSubTrees, boolean skipClusterNodes) {
        // Items are added exactly as returned by the nodes, so null items are not filtered out.
        // The list order follows the processor's traversal order.
        List<ITEM> result = new ArrayList<>();
        new TreeProcessor.Builder<>(tree).visitCollapsedSubTrees(visitCollapsedSubTrees)
                .visitClusterNodes(!skipClusterNodes).build().processTree((node, hlevel) -> result.add(node.getItem()));
        return result;
    }

    /**
     * Processes the tree and returns an node list.
     * 
     * @param root           of tree to process
     * @param collapsedNodes whether collapsed nodes should be visited or not
     * @param <ID>           the type of the ids from the items
     * @param <POS>          the type of the position from the items
     * @param <ITEM>         the type of the items
     * @return the nodes in a list
     */
    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> List<TreeNode<ITEM>> treeToNodeList(
            TreeNode<ITEM> root, boolean collapsedNodes) {
        List<TreeNode<ITEM>> result = new ArrayList<>();
        new TreeProcessor.Builder<>(root).visitCollapsedSubTrees(collapsedNodes).build()
                .processTree((node, level) -> result.add(node));
        return result;
    }

    /**
     * Updates the tree items with the modified data from the items.
     * 
     * @param tree       to update
     * @param movedTasks to update
     * @param <ID>       the type of the ids from the items
     * @param <POS>      the type of the position from the items
     * @param <ITEM>     the type of the items
     */
    public static <ID, POS extends Comparable<POS>, ITEM extends IHierarchical<ID, POS>> void updateMovedTasksInTree(
            ITree<ID, POS, ITEM> tree, List<ITEM> movedTasks) {
        // A null or empty list does nothing. Tasks whose id has no node in the tree are skipped.
        // Only lastModified, position and parentId are copied onto the existing item; no node is
        // moved within the tree structure here.
        if (XCollectionUtils.isNotEmpty(movedTasks)) {
            for (ITEM movedTask : movedTasks) {
                TreeNode<ITEM> node = tree.getNodeById(movedTask.getId());
                if (node != null) {
                    node.getItem().setLastModified(movedTask.getLastModified());
                    node.getItem().setPosition(movedTask.getPosition());
                    node.getItem().setParentId(movedTask.getParentId());
                }
            }
        }
    }

    private TreeUtils() {

    }
}
