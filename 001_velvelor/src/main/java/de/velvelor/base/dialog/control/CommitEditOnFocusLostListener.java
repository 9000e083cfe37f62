/*
 * Commits a cell's edit when its editor loses focus to a node outside the given view class.
 * addListener attaches one to an editor's focused property; stopListening and startListening
 * suspend and resume it, and setCell retargets it when the editor serves another cell.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.application.App;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.IndexedCell;

/**
 * when a cell's editor lost focus the cell is committed.
 */
public class CommitEditOnFocusLostListener implements ChangeListener<Boolean> {
    private IndexedCell cell;
    private Class<?> parentView;
    /**
     * When false, focus loss is ignored; starts true.
     */
    private boolean listen;

    public static CommitEditOnFocusLostListener addListener(final Node editor, final IndexedCell<?> cell, final Class<?> parentView) {
        final CommitEditOnFocusLostListener l = new CommitEditOnFocusLostListener(cell, parentView);
        editor.focusedProperty().addListener(l);
        return l;
    }

    public CommitEditOnFocusLostListener(final IndexedCell cell, final Class<?> parentView) {
        this.cell = cell;
        this.parentView = parentView;
        listen = true;
    }

    @Override
    public void changed(final ObservableValue<? extends Boolean> property, final Boolean oldValue, final Boolean newValue) {
        if (!newValue) {
            if (listen) {
                Node focusOwnerParent = getFocusOwnerParent();
                // only commit when the focus moved outside of the parent view
                if (focusOwnerParent != null && !parentView.isAssignableFrom(focusOwnerParent.getClass())) {
                    // Commits the cell's current item, not any text held by the editor.
                    cell.commitEdit(cell.getItem());
                }
            }
        }
    }

    public void setCell(final IndexedCell cell) {
        this.cell = cell;
    }

    public void startListening() {
        listen = true;
    }

    public void stopListening() {
        listen = false;
    }

    /**
     * Looks two levels up from the focus owner of the main stage's scene; returns null when there
     * is no focus owner or it has no parent, and changed then skips the commit.
     */
    private Node getFocusOwnerParent() {
        Node focusOwner = App.instance().getMainView().getStage().getScene().getFocusOwner();
        if (focusOwner != null && focusOwner.getParent() != null) {
            return focusOwner.getParent().getParent();
        } else {
            return null;
        }
    }
}
