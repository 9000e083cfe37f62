/*
 * A table cell shows a row of small icons for a task: a notes button, a link button when the task
 * has links, and a fixed-height empty region. Cells are reused for different rows, so updateItem
 * rebuilds the icon row each time from the row's task. It also replaces the binding that shows or
 * hides the notes icon. That binding follows the task's note property, so the icon appears or
 * disappears as notes are added or removed, without a new update. Clicks select the task, then
 * either run the edit-notes action or open the task's first link.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.control.ImageButton;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.task.dialog.TaskSelection;
import de.velvelor.task.entity.LocalTask;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * Cell to symbols column of task table (<i>GTD Next Actions</i>). The cell represents an icon
 * if
 * <ul>
 * <li>the task has notes</li>
 * <li>the task has a link
 * </ul>
 *
 */
public class SymbolsTableCell extends AbstractTaskTableCell<LocalTask> {
    private ContextMenu contextMenu;

    private final HBox container = new HBox();
    private final ImageButton notesIcon;
    private final ImageButton linkIcon;
    private final Region emptyIcon;
    /**
     * Holds the binding for the task currently shown, so it can be unbound when the cell moves on
     * to another task.
     */
    private NotesIconVisibilityBinding notesIconVisibilityBinding;

    public static Callback<
        TableColumn<TreeNode<LocalTask>, LocalTask>,
        TableCell<TreeNode<LocalTask>, LocalTask>>
        cellFactory(final ActionPm editNotesAction, final TaskSelection taskSelection, final ContextMenu contextMenu) {
        return column -> new SymbolsTableCell(editNotesAction, taskSelection, contextMenu, column);
    }

    public SymbolsTableCell(ActionPm editNotesAction, TaskSelection taskSelection, ContextMenu contextMenu, TableColumn<?, ?> column) {
        super(column);
        assert editNotesAction != null;
        assert taskSelection != null;
        assert contextMenu != null;

        this.contextMenu = contextMenu;

        // notes icon
        notesIcon = new ImageButton("task-edit-note-small", Labels.TASKACTION_EDITNOTE_TOOLTIP);
        notesIcon.addEventFilter(MouseEvent.MOUSE_CLICKED, (evt) -> {
            evt.consume();
            // The row's task is selected first, so the edit-notes action works on the task of the
            // clicked row.
            taskSelection.setSelectedItem(getTableRowItem());
            editNotesAction.execute();
            getTableView().requestFocus();
        });

        // link icon
        linkIcon = new ImageButton("link-small", Labels.NOTESECTION_OPENMAIL_TOOLTIP);
        linkIcon.addEventFilter(MouseEvent.MOUSE_CLICKED, (evt) -> {
            evt.consume();
            taskSelection.setSelectedItem(getTableRowItem());
            // Only the first link of the task is opened. This icon is only added for tasks whose
            // hasLinks is true.
            XDesktopUtils.browse(getTableRowItem().getItem().getFirstLinkUrl());
            getTableView().requestFocus();
        });

        // empty region with fixed height
        emptyIcon = new Region();
        // The empty region is always added last. With its 28-pixel height, the row keeps the same
        // height when no icon is shown.
        XFXUtils.setFixHeight(emptyIcon, 28);

        setGraphic(container);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(LocalTask value, boolean empty) {
        // The superclass always receives empty=false. Whether anything is shown depends only on
        // whether the row has a task.
        super.updateItem(value, false);
        container.getChildren().clear();

        if (notesIconVisibilityBinding != null) {
            // The old binding stops listening to the previous task's note property. Otherwise it
            // would keep that task referenced and keep recomputing for it after the cell has been
            // reused.
            notesIconVisibilityBinding.unbind();
            notesIconVisibilityBinding = null;
        }

        // The column's value is not used. The task comes from the row's tree node, which is null
        // for rows without data.
        LocalTask localTask = getTableRowItem() != null ? getTableRowItem().getItem() : null;
        if (localTask != null) {
            notesIconVisibilityBinding = new NotesIconVisibilityBinding(localTask);
            XFXUtils.bindVisibility(notesIcon, notesIconVisibilityBinding);
            // For deleted tasks the notes icon may still be visible, but it is disabled.
            notesIcon.setDisable(localTask.isDeleted());
            container.getChildren().add(notesIcon);

            if (localTask.hasLinks()) {
                container.getChildren().add(linkIcon);
            }
        }
        container.getChildren().add(emptyIcon);

        //set context menu of row
        if (getTableRow() != null) {
            // The context menu is set even when the row has no task.
            getTableRow().setContextMenu(contextMenu);
        }
    }

    /**
     * Binding to calculate if notesIcon in table should be displayed.
     *
     */
    private final static class NotesIconVisibilityBinding extends BooleanBinding {
        private final LocalTask localTask;

        private NotesIconVisibilityBinding(LocalTask localTask) {
            assert localTask != null;
            this.localTask = localTask;
            // Binding to the note property marks this binding invalid whenever the note changes.
            // computeValue then asks hasNotes again when the value is next read.
            bind(localTask.noteProperty());
        }

        @Override
        protected boolean computeValue() {
            return localTask.hasNotes();
        }

        private void unbind() {
            unbind(localTask.noteProperty());
        }
    }
}
