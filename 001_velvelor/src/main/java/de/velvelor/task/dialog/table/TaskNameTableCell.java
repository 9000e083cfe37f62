/*
 * A table cell shows a task's name in a tree-shaped task table. It indents the name by tree level,
 * shows an expand or collapse arrow for tasks with children, and shows a restore button for
 * deleted tasks. updateCell rebuilds the cell's HBox on every update and edit change: indent,
 * optional arrow, optional restore button, then a label or, while editing, a text field. Editing
 * starts in startEdit, which builds the text field and starts the listener that commits when focus
 * is lost. Enter commits the text as the task's new name through the presentation model, and
 * Escape cancels the edit.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.StyleConstants;
import de.velvelor.base.dialog.control.ArrowButton;
import de.velvelor.base.dialog.control.CommitEditOnFocusLostListener;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;

import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * Cell to show the name in task table (<i>GTD Next Actions</i>).
 *
 */
public class TaskNameTableCell extends AbstractTaskTableCell<String> implements StyleConstants {
    /**
     * Pixels of indent for each tree level.
     */
    private static final int HLEVEL_INDENT = 25;
    /**
     * Width kept free in front of a task without children, so its name lines up with the names of
     * siblings that have an arrow button.
     */
    private static final int ICON_SIZE = 26;

    private CommitEditOnFocusLostListener commitEditOnFocusLostListener;
    private Node collapsedButton;
    private ContextMenu contextMenu;
    private Node expandedButton;
    private final HBox container;
    private final XLabel label;
    private final Tooltip tooltip;
    private RestoreButton restoreButton;
    private TaskSectionPm pm;

    private TextField textField;

    public static Callback<TableColumn<TreeNode<LocalTask>, String>, TableCell<TreeNode<LocalTask>, String>> cellFactory(
                final TaskSectionPm pm,
                final ContextMenu contextMenu) {
        return new Callback<TableColumn<TreeNode<LocalTask>, String>, TableCell<TreeNode<LocalTask>, String>>() {
            @Override
            public TableCell<TreeNode<LocalTask>, String> call(TableColumn<TreeNode<LocalTask>, String> column) {
                TaskNameTableCell cell = new TaskNameTableCell(pm, contextMenu, column);
                cell.setStyle("-fx-alignment: CENTER-LEFT;");
                return cell;
            }
        };
    }

    public TaskNameTableCell(TaskSectionPm pm, ContextMenu contextMenu, TableColumn<?, ?> column) {
        super(column);
        this.pm = pm;
        this.contextMenu = contextMenu;
        this.container = new HBox();
        container.setAlignment(Pos.CENTER_LEFT);

        // initialize tooltip
        tooltip = new Tooltip();
        tooltip.setWrapText(true);
        tooltip.setMaxWidth(650);

        label = new XLabel();
        label.getStyleClass().add("table-cell-text");
        label.installTooltipIfTextIsCuttedOff(tooltip);

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        // Rebuilding after the superclass's cancel makes isEditing false, so the label takes the
        // text field's place again. The row also gets its context menu back.
        updateCell();
    }

    @Override
    public void commitEdit(String newValue) {
        LocalTask task = getTableRowItem().getItem();
        // The name comes from the text field. The argument is only passed on to the superclass;
        // Enter passes the cell's current item.
        task.setName(textField.getText());
        super.commitEdit(newValue);
        // The task's name is set before the presentation model receives the task for its update.
        pm.updateTask(task);
        getTableView().requestFocus();
    }

    @Override
    public void startEdit() {
        super.startEdit();

        if (!isCellEditable()) {
            return;
        }

        // updateCell runs after super.startEdit, so isEditing is true and the text field is built.
        // That also creates commitEditOnFocusLostListener, which is null until the first
        // createTextField call, so startListening has to come after it.
        updateCell();
        commitEditOnFocusLostListener.startListening();
        // Focus and select-all are deferred until the text field is in the scene. The null check
        // covers the case where the field has not been built.
        Platform.runLater(() -> {
            if (textField != null) {
                textField.requestFocus();
                textField.selectAll();
            }
        });
    }

    @Override
    protected void updateItem(String value, boolean empty) {
        super.updateItem(value, empty);
        updateCell();
    }

    private Node createCollapsedButton() {
        if (collapsedButton == null) {
            // Each cell builds its right-pointing arrow once and reuses it on later updates.
            collapsedButton = createExpandCollapseButton(false);
        }
        return collapsedButton;
    }

    private Node createExpandCollapseButton(boolean expanded) {
        ArrowButton button = null;

        if (expanded) {
            button = new ArrowButton(ArrowButton.Direction.DOWN);
        } else {
            button = new ArrowButton(ArrowButton.Direction.RIGHT);
        }

        // Mouse presses are consumed, so pressing the arrow does not also act on the row beneath
        // it.
        button.addEventFilter(MouseEvent.MOUSE_PRESSED, (evt) -> {
            evt.consume();
        });
        button.addEventFilter(MouseEvent.MOUSE_CLICKED, (evt) -> {
            evt.consume();
            // The current expanded state is read at click time and the opposite is requested, so a
            // single shared handler works for both arrows.
            pm.expandOrCollapse(getTableRowItem(), !getTableRowItem().getItem().isExpanded(), true);
            getTableView().requestFocus();
        });

        return button;
    }

    private Node createExpandedButton() {
        if (expandedButton == null) {
            expandedButton = createExpandCollapseButton(true);
        }
        return expandedButton;
    }

    private Region createIndent(int level, boolean isEmpty) {
        // For example, level 2 with children gives 2 * 25 = 50 pixels followed by the arrow, and
        // level 2 without children gives 50 + 26 = 76 pixels of empty space.
        int width = level * HLEVEL_INDENT;
        if (isEmpty) {
            width += ICON_SIZE; // free space instead of button
        }
        return createSpacer(width);
    }

    private Region createSpacer(int width) {
        Region r = new Region();
        // Equal minimum and maximum widths keep the spacer at exactly this width while the HBox
        // resizes.
        r.setMinWidth(width);
        r.setMaxWidth(width);
        return r;
    }

    private TextField createTextField() {
        if (textField == null) {
            // create new text field
            textField = new TextField(getTableRowItem().getItem().getName());

            // register keypressed handler
            textField.setOnKeyPressed((keyEvent) -> {
                if (keyEvent.getCode() == KeyCode.ENTER) {
                    // commit value
                    commitEdit(getItem());
                } else if (keyEvent.getCode() == KeyCode.ESCAPE) {
                    // cancel edit
                    commitEditOnFocusLostListener.stopListening();
                    cancelEdit();
                }
            });
            commitEditOnFocusLostListener = CommitEditOnFocusLostListener.addListener(textField, this, getTableView().getClass());
        } else {
            // update text
            textField.setText(getTableRowItem().getItem().getName());
        }
        return textField;
    }

    private void updateCell() {
        TreeNode<LocalTask> node = getTableRowItem();

        container.getChildren().clear();

        if (node != null) {
            // Only nodes with children get an arrow, chosen by the node's expanded state. Leaves
            // get the wider indent instead.
            if (XCollectionUtils.isNotEmpty(node.getChildren())) {
                // indent children
                container.getChildren().add(createIndent(node.gethLevel(), false));
                if (node.isExpanded()) {
                    container.getChildren().add(createExpandedButton());
                } else {
                    container.getChildren().add(createCollapsedButton());
                }
            } else {
                container.getChildren().add(createIndent(node.gethLevel(), true));
            }

            // The restore button is created the first time a deleted task is shown, and only added
            // for deleted tasks.
            if (node.getItem().isDeleted()) {
                if (restoreButton == null) {
                    restoreButton = new RestoreButton();
                }
                container.getChildren().add(restoreButton);
            }

            Node widget = null;
            if (!isEditing()) {
                widget = updateLabel();
            } else {
                widget = createTextField();
            }

            // The label or text field takes the remaining width after the indent and buttons.
            HBox.setHgrow(widget, Priority.ALWAYS);
            container.getChildren().add(widget);
        }

        //set context menu of row (except while editing)
        if (getTableRow() != null) {
            if (!isEditing()) {
                getTableRow().setContextMenu(contextMenu);
            } else {
                // While editing, the row has no context menu, so right-clicking the text field
                // does not open the task menu.
                getTableRow().setContextMenu(null);
            }
        }
        setGraphic(container);
    }

    /**
     * The label and the tooltip get the same name. The tooltip is only shown when the label's text
     * is cut off.
     */
    private Node updateLabel() {
        String name = getTableRowItem().getItem().getName();

        label.setText(name);
        tooltip.setText(name);

        return label;
    }

    private class RestoreButton extends Button {
        private static final String STYLE_ID = "task-restore-deleted-2-small";
        private static final String STYLE = "-fx-padding: 0 5px 0 5px;" +
                                            "-fx-background-color: null;" +
                                            "-fx-cursor: hand;";

        private RestoreButton() {
            ImageView image = new ImageView();
            image.setId(STYLE_ID);

            setGraphic(image);
            tooltipProperty().setValue(new Tooltip(Labels.TASKACTION_RESTORE_DELETED_TOOLTIP.getString()));
            setStyle(STYLE);
            setPickOnBounds(true);

            setOnAction(event -> {
                // The restore acts on the selection, so the row's task is selected first. As an
                // inner class, the button uses the enclosing cell's presentation model and row.
                pm.getTaskSelection().setSelectedItem(getTableRowItem());
                pm.restoreSelectedTask();
            });
        }
    }
}
