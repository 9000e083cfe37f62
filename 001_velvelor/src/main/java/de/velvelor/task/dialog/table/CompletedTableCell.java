/*
 * Shows a check box for a task's completed flag and writes each click straight back to the task
 * through the TaskSectionPm given to the factory. Like the other task cells, it ignores the value
 * passed in and reads the task from the row. Empty rows and cluster headings show no check box,
 * and a deleted task shows a disabled one.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell with a check box for the completed state in task table (<i>GTD Next Actions</i>).
 *
 */
public class CompletedTableCell extends AbstractTaskTableCell<Boolean> {
    private final CheckBox checkBox = new CheckBox();

    public static Callback<TableColumn<TreeNode<LocalTask>, Boolean>, TableCell<TreeNode<LocalTask>, Boolean>> cellFactory(
                final TaskSectionPm pm) {
        return column -> new CompletedTableCell(pm, column);
    }

    public CompletedTableCell(TaskSectionPm pm, TableColumn<?, ?> column) {
        super(column);

        checkBox.setOnAction(event -> {
            // The box is only set as the graphic on rows that hold a task, so a row item with a
            // task is expected here.
            LocalTask task = getTableRowItem().getItem();
            task.setCompleted(checkBox.isSelected());
            pm.updateTask(task, true);
        });

        // the check box changes the task directly, the cell has no edit mode
        setEditable(false);
        setStyle("-fx-alignment: CENTER;");
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(Boolean value, boolean empty) {
        // Passes false as the empty flag, as in the other task cells; empty rows are caught below
        // by the null checks.
        super.updateItem(value, false);

        TreeNode<LocalTask> node = getTableRowItem();
        // cluster nodes are headings, not tasks
        if (node == null || node.getItem() == null || node instanceof ClusterTreeNode) {
            setGraphic(null);
        } else {
            // The same check box is reused when the cell moves to another row, so its selected and
            // disabled state must be set again on every update.
            checkBox.setSelected(node.getItem().isCompleted());
            checkBox.setDisable(node.getItem().isDeleted());
            setGraphic(checkBox);
        }
    }
}
