package de.velvelor.base.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a tree: holds an item, its parent and its ordered children.
 * Nodes are equal only to themselves.
 */
public class TreeNode<ITEM> {

    private ITEM item;
    private TreeNode<ITEM> parent;
    private final List<TreeNode<ITEM>> children = new ArrayList<>();
    private boolean expanded;
    /** the depth of the node: -1 for the root, 0 for its children. */
    private int hLevel;


    public TreeNode() {
    }


    public TreeNode(final ITEM item) {
        this.item = item;
    }


    public TreeNode(final boolean expanded, final int hLevel) {
        this.expanded = expanded;
        this.hLevel = hLevel;
    }


    public ITEM getItem() {
        return item;
    }


    public void setItem(final ITEM item) {
        this.item = item;
    }


    /**
     * @return the parent, null if the node is not attached
     */
    public TreeNode<ITEM> getParent() {
        return parent;
    }


    public void setParent(final TreeNode<ITEM> parent) {
        this.parent = parent;
    }


    /**
     * @return the live, ordered list of children
     */
    public List<TreeNode<ITEM>> getChildren() {
        return children;
    }


    public boolean hasChildren() {
        return !children.isEmpty();
    }


    public TreeNode<ITEM> getLastChild() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }


    public int gethLevel() {
        return hLevel;
    }


    public void sethLevel(final int hLevel) {
        this.hLevel = hLevel;
    }


    public boolean isExpanded() {
        return expanded;
    }


    public void setExpanded(final boolean expanded) {
        this.expanded = expanded;
    }


    /**
     * @return the sibling before this node, null if there is none
     */
    public TreeNode<ITEM> getPriorSibling() {
        int index = indexInParent();
        return index > 0 ? parent.getChildren().get(index - 1) : null;
    }


    /**
     * @return the sibling after this node, null if there is none
     */
    public TreeNode<ITEM> getNextSibling() {
        int index = indexInParent();
        return index >= 0 && index + 1 < parent.getChildren().size() ? parent.getChildren().get(index + 1) : null;
    }


    /**
     * @return a new list of all siblings after this node
     */
    public List<TreeNode<ITEM>> getFollowupSiblings() {
        int index = indexInParent();
        if (index < 0) {
            return new ArrayList<>();
        }
        List<TreeNode<ITEM>> siblings = parent.getChildren();
        return new ArrayList<>(siblings.subList(index + 1, siblings.size()));
    }


    private int indexInParent() {
        return parent != null ? parent.getChildren().indexOf(this) : -1;
    }
}
