/*
 * Filter deciding whether an item belongs in a tree or cluster.
 */
package de.velvelor.base.tree;

public interface IAcceptItemCallback<ITEM> {

    public boolean accepts(final ITEM item);

}
