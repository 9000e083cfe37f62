/*
 * A table cell shows a task's note as a single line of text, with a tooltip holding the note, and
 * a small arrow button that opens the note editor. For each update, updateItem fills the label and
 * tooltip and places them in a border pane, adding the button only for tasks that are not deleted.
 * A click on the button selects the row's task in the shared selection, runs the edit-notes action
 * and gives focus back to the table.
 */
package de.velvelor.task.dialog.table;

import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.dialog.TaskSelection;
import de.velvelor.task.entity.LocalTask;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Region;
import javafx.util.Callback;

/**
 * Cell to show the note of a task in the task table (<i>GTD Next Actions</i>).
 *
 */
public class NotesTableCell extends AbstractTaskTableCell<String> {
    /**
     * Upper bound on the note's length in the tooltip, passed to truncateWithDots.
     */
    private static final int MAX_TOOLTIP_LENGHT = 1000;

    private final ContextMenu contextMenu;
    private final XLabel label;
    /**
     * Created during field initialisation, before the constructor body runs. Its click handler
     * reads taskSelection and editNotesAction only at click time, after the constructor has set
     * them.
     */
    private final Node button = createButton();
    private final BorderPane container = new BorderPane();
    private final TaskSelection taskSelection;
    private final ActionPm editNotesAction;
    private final Tooltip tooltip;

    public static Callback<
            TableColumn<TreeNode<LocalTask>, String>,
            TableCell<TreeNode<LocalTask>, String>>
            cellFactory(final ActionPm editNotesAction, final TaskSelection taskSelection, final ContextMenu contextMenu) {
        return column -> new NotesTableCell(editNotesAction, taskSelection, contextMenu, column);
    }

    public NotesTableCell(ActionPm editNotesAction, TaskSelection taskSelection, ContextMenu contextMenu, TableColumn<?, ?> column) {
        super(column);
        assert editNotesAction != null;
        assert taskSelection != null;
        assert contextMenu != null;

        this.editNotesAction = editNotesAction;
        this.taskSelection = taskSelection;
        this.contextMenu = contextMenu;

        // initialize tooltip
        tooltip = new Tooltip();
        tooltip.setWrapText(true);
        tooltip.setMaxWidth(650);

        label = new XLabel();
        label.getStyleClass().add("table-cell-text");
        // The tooltip is handed to the label, which installs it when the text is cut off, as the
        // method name states.
        label.installTooltipIfTextIsCuttedOff(tooltip);

        BorderPane.setAlignment(label, Pos.CENTER_LEFT);
        BorderPane.setAlignment(button, Pos.CENTER_RIGHT);

        setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
    }

    @Override
    protected void updateItem(String note, boolean empty) {
        super.updateItem(note, false);

        // Empty rows and blank notes show nothing. The superclass always receives empty=false, and
        // the empty flag is only checked here.
        if (empty || XStringUtils.isEmpty(note)) {
            setGraphic(null);
        } else {
            // Carriage returns and line feeds become spaces, so a note such as "a\r\nb" shows as
            // "a  b" on one line. The tooltip keeps the original text, cut to at most
            // MAX_TOOLTIP_LENGHT characters.
            label.setText(note.replaceAll("\r", " ").replaceAll("\n", " "));
            tooltip.setText(XStringUtils.truncateWithDots(note, MAX_TOOLTIP_LENGHT));

            container.setCenter(label);
            TreeNode<LocalTask> node = getTableRowItem();
            // Deleted tasks get no edit button, and neither does a row without a task.
            boolean showButton = node != null && node.getItem() != null && !node.getItem().isDeleted();
            container.setRight(showButton ? button : null);

            setGraphic(container);
        }

        // The row's context menu is set on every update, for empty rows too.
        if (getTableRow() != null) {
            getTableRow().setContextMenu(contextMenu);
        }
    }

    private Node createButton() {
        ArrowButton button = new ArrowButton();
        button.addEventFilter(MouseEvent.MOUSE_CLICKED, (evt) -> {
            // The click is consumed in the filter, so it does not reach the row as a normal click.
            // The row's task is selected before the action runs so that the action works on this
            // task.
            evt.consume();
            taskSelection.setSelectedItem(getTableRowItem());
            editNotesAction.execute();
            getTableView().requestFocus();
        });
        return button;
    }

    private static class ArrowButton extends Button {
        private final static String CSS_ARROW = "note-cell-button-arrow";
        private final static String CSS_BUTTON = "note-cell-button-button";

        public ArrowButton() {
            Region rectangle = new Region();
            // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the arrow region keeps its preferred
            // size and does not stretch to fill the button.
            rectangle.setMaxWidth(Double.NEGATIVE_INFINITY);
            rectangle.setMaxHeight(Double.NEGATIVE_INFINITY);
            rectangle.getStyleClass().add(CSS_ARROW);
            setGraphic(rectangle);
            // Picking on bounds makes clicks on the transparent parts of the button count as hits.
            setPickOnBounds(true);
            getStyleClass().add(CSS_BUTTON);
        }
    }
}
