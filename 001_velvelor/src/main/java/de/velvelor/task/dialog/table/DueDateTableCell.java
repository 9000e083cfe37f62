/*
 * Shows a task's due date as text in a task table column and, while editing, swaps in a date
 * picker whose choice is written back to the row's task. Both display and editing take the date
 * from the row item, a tree node of LocalTask, rather than from the cell value. startEdit installs
 * the picker and takes the row's context menu away. cancelEdit and updateItem return through
 * updateCell, which sets the Text node as the graphic again and restores the menu. A commit stores
 * the picker's date on the task and passes the task to the shared TaskSectionPm.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.application.App;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.base.dialog.control.TableCellDatePicker;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;

import java.util.Date;

import javafx.application.Platform;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Cell to show and edit the due date in task table (<i>GTD Next Actions</i>).
 *
 */
public class DueDateTableCell extends AbstractTaskTableCell<Date> {
    private static final I18nPropertyHolder I18N = App.instance().getI8nPropertyHolder();

    private final ContextMenu contextMenu;
    private final TaskSectionPm pm;
    private final Text text;
    private TableCellDatePicker<TreeNode<LocalTask>> datePicker;

    public static Callback<TableColumn<TreeNode<LocalTask>, Date>, TableCell<TreeNode<LocalTask>, Date>> cellFactory(
                final TaskSectionPm pm, final ContextMenu contextMenu) {
        // Every cell this factory creates shares the same pm and context menu.
        return column -> new DueDateTableCell(pm, contextMenu, column);
    }

    public DueDateTableCell(TaskSectionPm pm, ContextMenu contextMenu, TableColumn<?, ?> column) {
        super(column);
        this.pm = pm;
        this.contextMenu = contextMenu;

        text = new XText();
        text.getStyleClass().add("table-cell-text");
        // Only the graphic is drawn, so the date appears through the Text node or the picker set
        // as graphic, never through the cell's own text.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        updateCell();
    }

    @Override
    public void commitEdit(Date newValue) {
        // the picker commits on date change, enter and focus loss
        if (!isEditing()) {
            return;
        }
        LocalTask task = getTableRowItem().getItem();
        // The date is taken from the picker's selection, not from newValue. It is set before
        // pm.updateTask, so the model receives the changed task.
        task.setTaskDate(datePicker.getSelectedDate());
        super.commitEdit(newValue);
        pm.updateTask(task);
        getTableView().requestFocus();
    }

    @Override
    public void startEdit() {
        // Rows holding a ClusterTreeNode never enter edit mode.
        if (getTableRowItem() instanceof ClusterTreeNode) {
            return;
        }
        super.startEdit();

        // super.startEdit can decline to start, so the picker is built only when the cell is
        // editable.
        if (!isCellEditable()) {
            return;
        }

        datePicker = new TableCellDatePicker<>(I18N.getLocale(), I18N.getDateFormatShort(), I18N.getFirstDayOfWeekInt());
        // The picker opens on the task's current date and is given this cell, so its commits
        // arrive at commitEdit.
        datePicker.setTableCellAndValue(this, getTableRowItem().getItem().getTaskDate());
        setGraphic(datePicker);
        if (getTableRow() != null) {
            // The row menu is removed while editing; updateCell sets it again after a cancel or an
            // item update.
            getTableRow().setContextMenu(null);
        }
        // Focus and select-all are deferred until the picker is in the scene as the graphic.
        // Selecting all lets typing replace the whole date.
        Platform.runLater(() -> {
            datePicker.getTextField().requestFocus();
            datePicker.getTextField().selectAll();
        });
    }

    @Override
    protected void updateItem(Date value, boolean empty) {
        // The empty flag is passed on as false and value is not used for display, because
        // updateCell reads the date from the row's task.
        super.updateItem(value, false);
        if (!isEditing()) {
            updateCell();
        }
    }

    private void updateCell() {
        TreeNode<LocalTask> node = getTableRowItem();
        // A missing row or task gives null, which clears the text.
        Date date = node == null || node.getItem() == null ? null : node.getItem().getTaskDate();
        text.setText(date == null ? null : I18N.getDateFormatShort().format(date));
        setGraphic(text);

        //set context menu of row
        if (getTableRow() != null) {
            getTableRow().setContextMenu(contextMenu);
        }
    }
}
