package de.velvelor.task.dialog.table;

import de.velvelor.base.dialog.control.XTableCell;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.entity.LocalTask;

import javafx.scene.control.TableColumn;

/**
 * Base class of the cells in the task table (<i>GTD Next Actions</i>). The cells read their values from the task of the row.
 *
 */
public abstract class AbstractTaskTableCell<T> extends XTableCell<TreeNode<LocalTask>, T> {

    protected AbstractTaskTableCell(TableColumn<?, ?> column) {
        super(column);
    }

    /**
     * @return the tree node of the row, <code>null</code> for an empty row
     */
    protected TreeNode<LocalTask> getTableRowItem() {
        return getTableRow() == null ? null : getTableRow().getItem();
    }
}
