/*
 * Builds the JavaFX table that shows the tasks of a task section and keeps it in step with its
 * presentation model, TaskSectionPm. The constructor creates seven columns, sets each one's
 * visibility from the section preference and puts them in the preferred order. It also binds
 * selection, focus, sort order and item list to the model. The inner resize policy gives every
 * spare pixel to the name column, and SortOrderAdapter turns the model's sort property names into
 * columns and back. Each TaskTableColumn removes its own sort entry from the model when it is
 * hidden, which needs the model and the adapter to exist before any column is built.
 */
package de.velvelor.task.dialog.table;

import static de.velvelor.task.dialog.table.ColumnEnum.*;

import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.adapter.AbstractSortOrderToSortPropertyAdapter;
import de.velvelor.base.dialog.control.UpdateableTableViewSkin;
import de.velvelor.base.dialog.control.XTableColumn;
import de.velvelor.base.dialog.control.XTableView;
import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XReflectionUtils;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.task.dialog.TaskActionsPm;
import de.velvelor.task.dialog.TaskContextMenu;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.entity.LocalTask;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableSelectionModel;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.Callback;

public class TaskTable extends XTableView<TreeNode<LocalTask>> {

    private TaskTableColumn<Boolean>      completedCol;
    private TaskTableColumn<Date>           completedDateCol;
    private TaskTableColumn<Date>           dueDateCol;
    private TaskTableColumn<String>      listNameCol;
    private TaskTableColumn<String>      nameCol;
    private TaskTableColumn<String>      notesCol;
    private TaskTableColumn<LocalTask>      symbolsCol;
    public TaskTable(final TaskSectionPm taskSectionPm, final TaskActionsPm taskActions, final I18nPropertyHolder i18nPropertyHolder) {
        super();

        assert taskSectionPm != null;
        assert taskActions != null;
        assert i18nPropertyHolder != null;

        // Both fields must be set before any TaskTableColumn is created, because each column reads
        // taskSectionPm in its field initializer.
        this.taskActions = taskActions;
        this.taskSectionPm = taskSectionPm;

        UpdateableTableViewSkin.resgisterSkin(this);

        setEditable(true);
        setTableMenuButtonVisible(true);

        // The selection is kept in step in both directions, so a selection made in the model shows
        // up in the table and the reverse.
        XBindings.bindMultiSelectionModelBidirectional((TableSelectionModel)getSelectionModel(), taskSectionPm.getTaskSelection());
        XBindings.bindFocus(taskSectionPm.requestFocusProperty(), this);

        bindKeys();

        // Built before the columns, because a column's visibility listener calls this adapter as
        // soon as setVisible(false) runs below.
        sortOrderAdapter = new SortOrderAdapter(taskSectionPm.sortOrderProperty(), getSortOrder());
        sortOrderAdapter.bind();

        setColumnResizePolicy(new TaskTableResizePolicy());

        setItems(taskSectionPm.taskListProperty());

        // A new short date format only needs a redraw of the visible cells, without taking focus.
        i18nPropertyHolder.dateFormatShortProperty().addListener((ObservableValue<? extends DateFormat> o, DateFormat ov, DateFormat nv) -> {
            forceUiUpdate(false);
        });

        final List<TaskTableColumn<?>> columns = new ArrayList<>();
        final TaskSectionPref pref = taskSectionPm.getTaskSectionPref();
        final List<ColumnEnum> columnOrder = pref.getColumns();
        final TaskContextMenu contextMenu = new TaskContextMenu(taskActions);

        nameCol = new TaskTableColumn<>(NAME, true);
        nameCol.setSortable(true);
        // This factory returns an empty property, so this column's cells receive a null value;
        // only the notes column supplies a real value from the task.
        nameCol.setCellValueFactory(new DefeaultCellValueFactory<>());
        nameCol.setCellFactory(TaskNameTableCell.cellFactory(taskSectionPm, contextMenu));
        // Hiding a column here fires its visibility listener, which looks the column up through
        // the sort adapter; the adapter compares only against fields that are already set at that
        // point.
        nameCol.setVisible(columnOrder.contains(NAME));
        columns.add(nameCol);

        completedCol = new TaskTableColumn<>(COMPLETED, false);
        completedCol.setSortable(true);
        // Min, max and preferred width all equal 40, so the checkbox column never changes size,
        // whether by policy or by dragging.
        completedCol.setMinWidth(40);
        completedCol.setMaxWidth(40);
        completedCol.setPrefWidth(40);
        completedCol.setCellValueFactory(new DefeaultCellValueFactory<>());
        completedCol.setCellFactory(CompletedTableCell.cellFactory(taskSectionPm));
        completedCol.setVisible(columnOrder.contains(COMPLETED));
        columns.add(completedCol);

        dueDateCol = new TaskTableColumn<>(DUE_DATE, true);
        dueDateCol.setSortable(true);
        dueDateCol.setPrefWidth(pref.getColumnDateWith());
        dueDateCol.setCellValueFactory(new DefeaultCellValueFactory<>());
        dueDateCol.setCellFactory(DueDateTableCell.cellFactory(taskSectionPm, contextMenu));
        dueDateCol.setVisible(columnOrder.contains(DUE_DATE));
        columns.add(dueDateCol);

        completedDateCol = new TaskTableColumn<>(COMPLETED_DATE, true);
        completedDateCol.setSortable(true);
        completedDateCol.setEditable(false);
        completedDateCol.setPrefWidth(pref.getColumnCompletedDateWith());
        completedDateCol.setCellValueFactory(new DefeaultCellValueFactory<>());
        completedDateCol.setCellFactory(CompletedDateTableCell.cellFactory(contextMenu));
        completedDateCol.setVisible(columnOrder.contains(COMPLETED_DATE));
        columns.add(completedDateCol);

        listNameCol = new TaskTableColumn<>(TASKLIST_NAME, true);
        listNameCol.setSortable(true);
        // Whether list names can be edited in place follows the model, so it can change while the
        // table is shown.
        listNameCol.editableProperty().bind(taskSectionPm.taskListNameColumnEditableProperty());
        listNameCol.setPrefWidth(pref.getColumnListNameWith());
        listNameCol.setCellValueFactory(new DefeaultCellValueFactory<>());
        listNameCol.setCellFactory(ListNameTableCell.cellFactory(taskSectionPm, contextMenu));
        listNameCol.setVisible(columnOrder.contains(TASKLIST_NAME));
        columns.add(listNameCol);

        notesCol = new TaskTableColumn<>(NOTES, true);
        notesCol.setSortable(true);
        notesCol.setPrefWidth(pref.getColumnNotesWith());
        notesCol.setCellValueFactory((TableColumn.CellDataFeatures<TreeNode<LocalTask>, String> cdf) -> {
            return cdf.getValue().getItem().noteProperty();
        });
        notesCol.setCellFactory(NotesTableCell.cellFactory(taskActions.getEditNotesAct(), taskSectionPm.getTaskSelection(), contextMenu));
        notesCol.setVisible(columnOrder.contains(NOTES));
        columns.add(notesCol);

        symbolsCol = new TaskTableColumn<>(SYMBOLS, false);
        symbolsCol.setSortable(true);
        symbolsCol.setPrefWidth(pref.getColumnSymbolsWith());
        symbolsCol.setCellValueFactory(new DefeaultCellValueFactory<>());
        symbolsCol.setCellFactory(SymbolsTableCell.cellFactory(taskActions.getEditNotesAct(), taskSectionPm.getTaskSelection(), contextMenu));
        symbolsCol.setVisible(columnOrder.contains(SYMBOLS));
        columns.add(symbolsCol);

        // columns missing from the preference order go to the end
        columns.sort((c1, c2) -> {
            int c1Pos = columnOrder.indexOf(c1.getEnum());
            c1Pos = (c1Pos == -1) ? Integer.MAX_VALUE : c1Pos;
            int c2Pos = columnOrder.indexOf(c2.getEnum());
            c2Pos = (c2Pos == -1) ? Integer.MAX_VALUE : c2Pos;
            return (c1Pos - c2Pos);
        });

        getColumns().addAll(columns);

        taskSectionPm.currentListIdProperty().addListener((ObservableValue<? extends Long> ov, Long v, Long nv) -> {
            // Deferred to a later run on the FX thread, so the scroll happens after the current
            // change notification has finished.
            Platform.runLater(() -> {
                scrollTo(0);
            });
        });

        taskSectionPm.taskTableScrollToProperty().addListener((ObservableValue<? extends Number> ov, Number v, Number nv) -> {
            if (nv != null) {
                scrollTo((Integer) nv);
                // Resetting to null lets the same index be requested again, since a property only
                // notifies on change. The null this sets fires the listener once more, and the
                // null check ignores it.
                taskSectionPm.taskTableScrollToProperty().setValue(null);
            }
        });
    }
    /**
     * Assigned in the constructor before the columns exist.
     */
    private final SortOrderAdapter sortOrderAdapter;
    private final TaskActionsPm taskActions;
    private final TaskSectionPm taskSectionPm;

    /**
     * Assumes the installed skin is an UpdateableTableViewSkin, as registered in the constructor.
     * Focus is requested only after the redraw.
     */
    public void forceUiUpdate(final boolean requestFocus) {
        ((UpdateableTableViewSkin) skinProperty().getValue()).update();

        if (requestFocus) {
            requestFocus();
        }
    }
    public TaskTableColumn<Boolean>  getCompletedCol() {
        return completedCol;
    }
    public TaskTableColumn<Date> getCompletedDateCol() {
        return completedDateCol;
    }
    public TaskTableColumn<Date> getDueDateCol() {
        return dueDateCol;
    }
    public TaskTableColumn<String> getListNameCol() {
        return listNameCol;
    }
    public TaskTableColumn<String> getNameCol() {
        return nameCol;
    }

    public TaskTableColumn<String> getNotesCol() {
        return notesCol;
    }

    public TaskTableColumn<LocalTask> getSymbolsCol() {
        return symbolsCol;
    }
    /**
     * Runs as an event filter, so mapped shortcuts take effect before the table's own key handling
     * sees the event.
     */
    private void bindKeys() {
        addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent evt) -> {
            final TablePosition<?, ?> tp = getEditingCell();

            // While a cell is being edited, that is while the editing position has both a row and
            // a column, keys go to the editor untouched.
            if ((tp != null) && (tp.getRow() != -1) && (tp.getColumn() != -1)) {
                return;
            }

            final KeyCode code = evt.getCode();
            final ActionPm action = taskActions.getActions().getActionByKeyEvent(evt);

            // A key bound to an action runs it and is consumed, so the table does not handle it as
            // well.
            if (action != null) {
                action.execute();
                evt.consume();
            }
            else if (KeyCode.ENTER == code || KeyCode.F2 == code) {
                final int idx = getSelectionModel().getSelectedIndex();

                // Enter or F2 with no bound action moves the cell selection to the name column of
                // the selected row. The event is not consumed and goes on to the table. Nothing
                // happens when no row is selected.
                if(idx > -1) {
                    getSelectionModel().select(idx, getNameCol());
                }
            }
        });
    }

    /**
     * Keeps a fixed sum: the name column always gets what the other visible columns leave of the
     * content width.
     */
    private class TaskTableResizePolicy implements Callback<ResizeFeatures, Boolean> {
        private ResizeFeatures features;
        @Override
        public Boolean call(final ResizeFeatures rf) {
            // Stored for setColumnWidth, which applies widths through the features of the current
            // call.
            features = rf;
            final double contentWidth = getContentWidth();

            // A width of zero or less means the table has not been laid out yet, and false reports
            // that nothing was resized.
            if (contentWidth <= 0) {
                return false;
            }

            final TableColumn<?,?> c = rf.getColumn();
            final Double delta = rf.getDelta();

            // A user drag of any other column is applied directly. The name column's own delta is
            // ignored because its width is always derived below.
            if ((c != null) && !Double.valueOf(0).equals(delta) && (c != nameCol)) {
                setColumnWidth(c, c.getWidth() + delta);
            }

            double otherColumnsWidth = 0;

            for (final TableColumn<?,?> col : getColumns()) {
                if ((col != nameCol) && (col.isVisible())) {
                    otherColumnsWidth += col.getWidth();
                }
            }

            // the name column takes the remaining width
            double nameColumnWith = contentWidth - otherColumnsWidth;

            if (!hasVerticalScrollbar()) {
                // Without a vertical scrollbar, the width of the column menu button is also taken
                // off, so the name column does not run under it.
                nameColumnWith -= getTableMenuButtom().getLayoutBounds().getWidth();
            }

            setColumnWidth(nameCol, nameColumnWith);

            return true;
        }
        // TableView keeps its content width in a private field
        private double getContentWidth() {
            return ((Double) XReflectionUtils.getPrivateFieldValue(TableView.class, TaskTable.this, "contentWidth")).doubleValue();
        }
        private void setColumnWidth(final TableColumn<?,?>c, final double width) {
            features.setColumnWidth(c, width);
        }
    }

    private class SortOrderAdapter extends AbstractSortOrderToSortPropertyAdapter {
        public SortOrderAdapter(final ObservableList<SortProperty> pmSortOrder, final ObservableList<?> tableViewSortOrder) {
            super(pmSortOrder, tableViewSortOrder);
        }
        @Override
        public TableColumn<?, ?> sortPropertyToTableColumn(final SortProperty sortProperty) {
            // The model names sort keys by property. "id" has no column, so it maps to null, and
            // any other unknown name throws.
            switch(sortProperty.getProperty()) {
            case "name":         return nameCol;
            case "completed":     return completedCol;
            case "completedDate": return completedDateCol;
            case "taskDate":      return dueDateCol;
            case "listId":       return listNameCol;
            case "note":        return notesCol;
            case "id":            return null;
            case "notesOrLinks":  return symbolsCol;
            default: throw new IllegalArgumentException("Unknown sort property name '" + sortProperty.getProperty() + "'");
        }
        }
        @Override
        public SortProperty tableColumnToSortProperty(final TableColumn<?, ?> column) {
            // The column's ascending or descending sort type becomes the direction of the new
            // SortProperty.
            final SortProperty.SortDirection sortDirection = sortTypeToSortDirection(column.getSortType());

            if (nameCol.equals(column)) {
                return new SortProperty("name", sortDirection);
            }
            else if (completedCol.equals(column)) {
                return new SortProperty("completed", sortDirection);
            }
            else if (dueDateCol.equals(column)) {
                return new SortProperty("taskDate", sortDirection);
            }
            else if (completedDateCol.equals(column)) {
                return new SortProperty("completedDate", sortDirection);
            }
            else if (listNameCol.equals(column)) {
                return new SortProperty("listId", sortDirection);
            }
            else if (notesCol.equals(column)) {
                return new SortProperty("note", sortDirection);
            }
            else if (symbolsCol.equals(column)) {
                return new SortProperty("notesOrLinks", sortDirection);
            }

            // Reached only for a column that is not one of the seven fields.
            throw new IllegalArgumentException("Unknown column name '" + column.getText() + "'");
        }
    }

    private static class DefeaultCellValueFactory<T> implements Callback<TableColumn.CellDataFeatures<TreeNode<LocalTask>, T>, ObservableValue<T>> {
        @Override
        public ObservableValue<T> call(final TableColumn.CellDataFeatures<TreeNode<LocalTask>, T> param) {
            return new SimpleObjectProperty<>();
        }
    }
    public class TaskTableColumn<T> extends XTableColumn<TreeNode<LocalTask>, T> {
        public TaskTableColumn(final ColumnEnum e, final boolean showName) {
            // The label is the header text only when showName is true, so the completed and
            // symbols columns have no header text. It is always passed as the second argument.
            super((showName ? e.getLabel() : null), e.getLabel());

            this.e = e;

            // a hidden column must not stay in the sort order
            visibleProperty().addListener((ObservableValue<? extends Boolean> o, Boolean ov, Boolean nv) -> {
                // Only a change to hidden matters. The contains check relies on
                // SortProperty.equals matching a newly built instance against the one in the
                // model.
                if (Boolean.FALSE.equals(nv)) {
                    final SortProperty sortProperty = sortOrderAdapter.tableColumnToSortProperty(this);

                    if (sortOrder.contains(sortProperty)) {
                        sortOrder.remove(sortProperty);
                    }
                }
            });
        }
        private final ColumnEnum e;
        /**
         * Initialized when the column is created, so taskSectionPm must already be set on the
         * enclosing table.
         */
        private final ObservableList<SortProperty> sortOrder = taskSectionPm.sortOrderProperty();
        public ColumnEnum getEnum() {
            return e;
        }
    }
}
