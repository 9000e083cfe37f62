/*
 * Shows a task's completed date as short formatted text in a read-only cell. The cellFactory
 * callback builds one cell per column and gives every cell the same context menu, which each cell
 * puts on its row at every update. The value the table passes in is ignored; the date is read from
 * the task of the row instead.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.application.App;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.entity.LocalTask;

import java.util.Date;

import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Cell to show the completed date in task table (<i>GTD Next Actions</i>), read-only.
 *
 */
public class CompletedDateTableCell extends AbstractTaskTableCell<Date> {
    private final ContextMenu contextMenu;
    private final Text text;

    public static Callback<TableColumn<TreeNode<LocalTask>, Date>, TableCell<TreeNode<LocalTask>, Date>> cellFactory(
                final ContextMenu contextMenu) {
        return column -> new CompletedDateTableCell(contextMenu, column);
    }

    public CompletedDateTableCell(ContextMenu contextMenu, TableColumn<?, ?> column) {
        super(column);
        this.contextMenu = contextMenu;

        text = new XText();
        text.getStyleClass().add("table-cell-text");
        setGraphic(text);
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(Date value, boolean empty) {
        // Passes false as the empty flag, so the cell is treated as filled; empty rows are handled
        // below through the null node.
        super.updateItem(value, false);

        TreeNode<LocalTask> node = getTableRowItem();
        Date date = node == null || node.getItem() == null ? null : node.getItem().getCompletedDate();
        // A missing row, task or completed date leaves the text null, so the cell shows nothing.
        text.setText(date == null ? null : App.instance().getI8nPropertyHolder().getDateFormatShort().format(date));

        //set context menu of row
        if (getTableRow() != null) {
            getTableRow().setContextMenu(contextMenu);
        }
    }
}
