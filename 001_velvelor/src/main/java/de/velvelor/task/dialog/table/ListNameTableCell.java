/*
 * A table cell shows the name of the task list that a row's task belongs to, and swaps in a combo
 * box to move the task to another list. Its factory builds each cell with the shared presentation
 * model and context menu. When not editing, updateCell looks up the list by the task's list id and
 * shows its name as text. startEdit replaces that text with a combo box of the active account's
 * lists, and a choice there writes the new list id to the task and passes it to the presentation
 * model. cancelEdit restores the text.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.task.dialog.LocalTaskListToLabelConverter;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.text.Text;
import javafx.util.Callback;

/**
 * Cell to show the list name in task table (<i>GTD Next Actions</i>).
 *
 */
public class ListNameTableCell extends AbstractTaskTableCell<String> {
    /**
     * Both services are looked up once, when the class loads, and every cell uses them.
     */
    private static final ActiveAccountHolder ACTIVE_ACCOUNT_HOLDER = App.instance().getActiveAccountHolder();
    private static final ILocalTaskListService LOCAL_TASK_LIST_SERVICE = ServiceFactory.instance()
                                                                                       .getLocalTaskListService();
    private ContextMenu contextMenu;
    private TaskSectionPm pm;

    private final Text text;

    public static Callback<TableColumn<TreeNode<LocalTask>, String>, TableCell<TreeNode<LocalTask>, String>> cellFactory(
                final TaskSectionPm pm, final ContextMenu contextMenu) {
        return new Callback<TableColumn<TreeNode<LocalTask>, String>, TableCell<TreeNode<LocalTask>, String>>() {
            @Override
            public TableCell<TreeNode<LocalTask>, String> call(TableColumn<TreeNode<LocalTask>, String> column) {
                ListNameTableCell cell = new ListNameTableCell(pm, contextMenu, column);
                // The factory gives each cell the same left-centred alignment before the table
                // uses it.
                cell.setStyle("-fx-alignment: CENTER-LEFT;");
                return cell;
            }
        };
    }

    public ListNameTableCell(TaskSectionPm pm, ContextMenu contextMenu, TableColumn<?, ?> column) {
        super(column);
        this.pm = pm;
        this.contextMenu = contextMenu;

        text = new XText();
        text.getStyleClass().add("table-cell-text");
        // With GRAPHIC_ONLY, only the node set through setGraphic is shown, so the text node or
        // the combo box stands in for the plain cell text.
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // updateCell puts the text node back in place of the combo box, and focus goes back to the
        // table so keyboard navigation goes on.
        updateCell();
        getTableView().requestFocus();
    }

    @Override
    public void startEdit() {
        super.startEdit();

        // The superclass's startEdit has already run; the combo box is only installed when
        // isCellEditable allows it.
        if (!isCellEditable()) {
            return;
        }

        setGraphic(createComboBox());
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(String value, boolean empty) {
        // invoke update method of superclass always with empty=false
        super.updateItem(value, false);
        // The cell ignores the value it is given and reads the task from the row item, so the text
        // is rebuilt from the task's list id on every update.
        updateCell();
    }

    private synchronized ComboBox<LocalTaskList> createComboBox() {
        LocalTaskList selectedTaskList = LOCAL_TASK_LIST_SERVICE
                .getListById(getTableRowItem().getItem().getListId());
        List<LocalTaskList> taskListOptions = LOCAL_TASK_LIST_SERVICE
                .getListsByAccount(ACTIVE_ACCOUNT_HOLDER.getActiveAccountId(), Boolean.FALSE, LocalTaskList.TaskListType.GENERAL);
        ComboBox<LocalTaskList> listNameComboBox = new ComboBox<LocalTaskList>();
        listNameComboBox.getItems().addAll(taskListOptions);
        listNameComboBox.converterProperty().set(new LocalTaskListToLabelConverter(taskListOptions));
        // The current list is selected before the listener is added, so setting the initial value
        // does not count as a change and does not update the task.
        listNameComboBox.valueProperty().setValue(selectedTaskList);
        listNameComboBox.valueProperty().addListener((observable, oldValue, newValue) -> {
            LocalTask t = getTableRowItem().getItem();
            t.setListId(newValue.getId());
            // A new choice writes the chosen list's id into the row's task, and the presentation
            // model receives the changed task.
            pm.updateTask(t);
        });
        listNameComboBox.getStyleClass().add("table-combobox");
        // Focus is asked for later on the JavaFX thread, after the combo box has become the cell's
        // graphic.
        Platform.runLater(() -> listNameComboBox.requestFocus());
        return listNameComboBox;
    }

    private void updateCell() {
        TreeNode<LocalTask> node = getTableRowItem();
        // The list name is only looked up when a task with a list id is present; otherwise the
        // text is cleared. The row's context menu is also only set in the first case.
        if (node != null && node.getItem() != null && node.getItem().getListId() != null) {
            text.setText(LOCAL_TASK_LIST_SERVICE.getListById(node.getItem().getListId()).getName());
            if (getTableRow() != null) {
                getTableRow().setContextMenu(contextMenu);
            }
        } else {
            text.setText(null);
        }

        setGraphic(text);
    }

}
