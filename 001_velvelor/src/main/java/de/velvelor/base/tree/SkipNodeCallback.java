package de.velvelor.base.tree;

/**
 * Has a single abstract method, so it can be given as a lambda.
 */
public interface SkipNodeCallback<ITEM> {

    /**
     * @return skip the node at this level if true, else don't
     */
    public boolean skip(final TreeNode<ITEM> node);

}
