/*
 * Observable list of task tree nodes, backed by a new ArrayList, whose sort operations do nothing,
 * so elements keep the order in which callers insert them.
 */
package de.velvelor.base.dialog.model;

import com.sun.javafx.collections.ObservableListWrapper;

import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.entity.LocalTask;

import java.util.ArrayList;
import java.util.Comparator;

public class NoSortingObservableListWrapper<E> extends ObservableListWrapper<TreeNode<LocalTask>> {

    public NoSortingObservableListWrapper() {
        super(new ArrayList<TreeNode<LocalTask>>());
    }

    public void sort() {
        // disable sorting!
    }

    /**
     * The comparator overload is emptied as well, so neither form of sort reorders the list or
     * reports a change.
     */
    @Override
    public void sort(Comparator<? super TreeNode<LocalTask>> comparator) {
        // disable sorting!
    }
}
