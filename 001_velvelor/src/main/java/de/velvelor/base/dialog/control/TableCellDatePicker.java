/*
 * A date picker that works as the in-place editor of a table cell. Each edit goes back to the
 * TableCell last passed to setTableCellAndValue. Enter commits the selected date. Escape cancels
 * the edit and gives focus back to the table. Losing focus is handled by the focus listener. Any
 * change of the selected date commits at once. setTableCellAndValue must run before the editor
 * gets input, because every handler writes to tableCell.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.dialog.calendar.DatePicker;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;

public class TableCellDatePicker<S> extends DatePicker {

	/**
	 * Starts with no cell; setTableCellAndValue hands it the current cell.
	 */
	private final CommitEditOnFocusLostListener commitEditOnFocusLostListener = new CommitEditOnFocusLostListener(null, TableView.class);
	private final SelectedDateChangeListener selectedDateChangeListener = new SelectedDateChangeListener();
	private TableCell<S, Date> tableCell;

	public TableCellDatePicker(final Locale locale, final DateFormat dateFormat, final int firstDayOfWeek) {
		super(locale, dateFormat, firstDayOfWeek);

		getTextField().setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				tableCell.commitEdit(getSelectedDate());
			} else if (event.getCode() == KeyCode.ESCAPE) {
				tableCell.cancelEdit();
				tableCell.getTableView().requestFocus();
			}
		});
		getTextField().focusedProperty().addListener(commitEditOnFocusLostListener);

		selectedDateProperty().addListener(selectedDateChangeListener);
	}

	public void setTableCellAndValue(final TableCell<S, Date> tableCell, final Date cellValue) {
		this.tableCell = tableCell;
		commitEditOnFocusLostListener.setCell(tableCell);

		// The listener is detached while the cell's own value is loaded, so loading does not
		// commit back, and is re-added once the text field shows it.
		selectedDateProperty().removeListener(selectedDateChangeListener);
		selectedDateProperty().set(cellValue);
		updateTextField();
		selectedDateProperty().addListener(selectedDateChangeListener);
	}

	private class SelectedDateChangeListener implements ChangeListener<Date> {
		@Override
		public void changed(final ObservableValue<? extends Date> observable, final Date oldValue, final Date newValue) {
			tableCell.commitEdit(newValue);
		}
	}
}
