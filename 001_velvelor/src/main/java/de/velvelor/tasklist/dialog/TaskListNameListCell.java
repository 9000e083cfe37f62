/*
 * List cell that shows one LocalTaskList as icon, name and task count laid out in a BorderPane,
 * and that lets the user rename the list in place through a TextField. updateItem, startEdit and
 * cancelEdit all end in updateCell, which rebinds the icon, name and count to the current item and
 * puts either the label or the text field in the centre, depending on isEditing. A committed
 * rename is written to the item and passed to TaskListSectionPm.updateTaskList. The static cell
 * factory also registers each new cell with the drag-and-drop support.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.dialog.control.CommitEditOnFocusLostListener;
import de.velvelor.base.dialog.control.XListView;
import de.velvelor.base.dialog.dragndrop.AbstractDragnDropSupport;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import javafx.application.Platform;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;

public class TaskListNameListCell extends ListCell<LocalTaskList> {

    private final TaskListSectionPm pm;
    private final ContextMenu contextMenu;

    /**
     * Every cell made by the returned callback shares the same pm, context menu and drag-and-drop
     * support.
     */
    public static Callback<ListView<LocalTaskList>, ListCell<LocalTaskList>> cellFactory(final TaskListSectionPm pm, final ContextMenu contextMenu, final AbstractDragnDropSupport dnd) {
        return new Callback<ListView<LocalTaskList>, ListCell<LocalTaskList>>(){
            @Override
            public ListCell<LocalTaskList> call(ListView<LocalTaskList> listView) {
                TaskListNameListCell cell = new TaskListNameListCell(pm, contextMenu);
                dnd.makeDragable(cell);
                return cell;
            }
        };
    }

    private final BorderPane box  = new BorderPane();
    /**
     * Starts with the default icon; the real image arrives through the iconName listener once an
     * item is bound.
     */
    private final ImageView icon = new ImageView(TaskListIconManager.getIcon(TaskListIconManager.DEFAULT_ICON_NAME));
    private final Label label = new Label();
    private final Label count = new Label();
    private TaskCountBinding taskCountBinding;

    private TextField textField;
    /**
     * Mirrors the item's icon property; the listener set in the constructor turns every new name
     * into an image, falling back to the default for null or unknown names.
     */
    private final StringProperty iconName = new SimpleStringProperty();
    private CommitEditOnFocusLostListener commitEditOnFocusLostListener;

    public TaskListNameListCell(TaskListSectionPm pm, ContextMenu contextMenu) {
        this.pm = pm;
        this.contextMenu = contextMenu;
        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
        box.setLeft(new HBox(icon, XFXUtils.createHSpacer(5)));
        box.setRight(new HBox(XFXUtils.createHSpacer(5), count));
        BorderPane.setAlignment(label, Pos.CENTER_LEFT);

        iconName.addListener((observable, oldValue,
                newValue) -> icon.setImage(TaskListIconManager.getIconOrDefaultIcon(newValue)));
    }

    /**
     * Rebuilds the non-editing view, with the label and context menu back in place; an empty cell
     * has nothing to rebuild.
     */
    @Override
    public void cancelEdit() {
        super.cancelEdit();
        if (getItem() == null)
            return;

        updateCell();
    }

    /**
     * The new name comes from the text field, not from newValue, and the item is only changed and
     * saved when the name actually differs.
     */
    @Override
    public void commitEdit(LocalTaskList newValue) {
        if (CompareUtils.notEquals(getItem().getName(), textField.getText())) {
            getItem().setName(textField.getText());
            pm.updateTaskList(getItem());
        }
        super.commitEdit(newValue);
        getListView().requestFocus(); // set focus on the listview (if not set focus will remain on TextField... using rich-client-dialog) 
    }

    /**
     * For lists whose name is not editable, this returns right after super.startEdit, before the
     * text field is shown.
     */
    @Override
    public void startEdit() {
        super.startEdit();
        if (getItem() == null)
            return;

        if (!getItem().isNameEditable())
            return;

        // updateCell must run before startListening, because on the first edit updateTextField
        // inside it is what creates the focus-lost listener.
        updateCell();
        commitEditOnFocusLostListener.startListening();
        ((XListView<LocalTaskList>)getListView()).setCurrentlyEditListCell(this);
        // The focus request is deferred until the current event handling finishes, after the text
        // field has been placed in the cell.
        Platform.runLater(() -> {
            if (textField != null) {
                textField.requestFocus();
            }
        });
    }

    @Override
    public void updateItem(LocalTaskList item, boolean empty) {
        // The superclass always gets false for empty; this method decides the blank state itself,
        // from the empty flag or a null item.
        super.updateItem(item, false);
        // Drops the bindings to the previous item before the reused cell is cleared or shows
        // another item.
        label.textProperty().unbind();
        count.textProperty().unbind();
        iconName.unbind();

        if (empty || getItem() == null) {
            setText(null);
            setGraphic(null);
            setContextMenu(null);
        } else {
            setEditable(item.isNameEditable());
            updateCell();
        }
    }

    /**
     * Removes the node from the children of box; a null node is skipped because the text field
     * does not exist before the first edit.
     */
    private void removeFromHBox(Node node)  {
        if  (node == null) {
            return;
        }

        @SuppressWarnings("unchecked") ObservableList<Node> children = box.getChildren();
        children.remove(node);
    }

    /**
     * Needs a non-null item. It removes both centre candidates and detaches the old count binding,
     * so a reused cell stops tracking the previous item's counters.
     */
    private void updateCell() {
        updateCellStyle();
        iconName.bind(getItem().iconProperty());

        removeFromHBox(label);
        removeFromHBox(textField);
        if (taskCountBinding != null) {
            taskCountBinding.unbind();
            taskCountBinding = null;
        }

        if (isEditing()) {
            updateTextField();
            box.setCenter(textField);
            setContextMenu(null); // hide context-menu while editing name of task list
        } else {
            // Editable names follow the item's name property live, while other names are copied
            // once.
            if (getItem().isNameEditable())
                label.textProperty().bind(getItem().nameProperty());
            else
                label.setText(getItem().getName());

            taskCountBinding = new TaskCountBinding(getItem());
            count.textProperty().bind(taskCountBinding);
            box.setCenter(label);
            setContextMenu(contextMenu);
        }

        setGraphic(box);
    }

    /**
     * SEARCH lists get search-task-list, other virtual types get virtual-task-list, and plain
     * lists get neither. The opposite class is removed first because a reused cell may have shown
     * another list type.
     */
    private void updateCellStyle() {
        if (getItem().getType() == TaskListType.SEARCH) {
            XFXUtils.removeStyleClass(this, "virtual-task-list");
            getStyleClass().add("search-task-list");
        } else if (getItem().getType().isVirtual()) {
            XFXUtils.removeStyleClass(this, "search-task-list");
            getStyleClass().add("virtual-task-list");
        } else {
            XFXUtils.removeStyleClass(this, "virtual-task-list");
            XFXUtils.removeStyleClass(this, "search-task-list");
        }


    }

    /**
     * Creates the text field once per cell and reuses it. Escape stops the focus-lost listener
     * before cancelling, so it is inactive while the edit is being cancelled.
     */
    private void updateTextField() {
        if (textField == null) {
            textField = new TextField();
            textField.setPrefWidth(50);
            textField.setOnKeyPressed(t -> {
                if (t.getCode() == KeyCode.ENTER) {
                    commitEdit(getItem());
                } else if (t.getCode() == KeyCode.ESCAPE) {
                    commitEditOnFocusLostListener.stopListening();
                    cancelEdit();
                }
            });
            commitEditOnFocusLostListener = CommitEditOnFocusLostListener.addListener(textField, this, ListView.class);
        }
        // Resets the field to the stored name on every rebuild while editing.
        textField.setText(getItem().getName());
    }

    /**
     * Formats the task count, preferring the completed count over the uncompleted one: with counts
     * 10 and completed 3 the text is "10/3", with only uncompleted 7 it is "10/7", with only the
     * total it is "10", and with no counts it is empty. A null total next to a completed count of
     * 3 gives "null/3".
     */
    private static final class TaskCountBinding extends StringBinding {
        private final LocalTaskList localTaskList;

        private TaskCountBinding(LocalTaskList localTaskList) {
            assert localTaskList != null;
            this.localTaskList = localTaskList;
            bind(localTaskList.taskCountProperty(), localTaskList.taskCompletedCountProperty(), localTaskList.taskUncompletedCountProperty());
        }

        @Override
        protected String computeValue() {
            if (localTaskList.getTaskCompletedCount() != null)
                return localTaskList.getTaskCount() + "/" + localTaskList.getTaskCompletedCount();
            if (localTaskList.getTaskUncompletedCount() != null)
                return localTaskList.getTaskCount() + "/" + localTaskList.getTaskUncompletedCount();

            if (localTaskList.getTaskCount() != null)
                return localTaskList.getTaskCount() + "";

            return "";
        }

        /**
         * Stops observing the same three properties bound in the constructor, so a discarded
         * binding no longer reacts to the list's counters.
         */
        private void unbind() {
            unbind(localTaskList.taskCountProperty(), localTaskList.taskCompletedCountProperty(), localTaskList.taskUncompletedCountProperty());
        }
    }
}
