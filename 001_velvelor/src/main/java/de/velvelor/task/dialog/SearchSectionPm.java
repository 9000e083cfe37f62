/*
 * Holds the state behind the search bar: the query text, parse errors, and whether the bar and its
 * remove button are shown. On every change of the selected task list it reloads that list's stored
 * query and recomputes visibility. A search validates the text with a TaskExpressionParser and,
 * only if it parses, stores it on the list, saves the list and fires a QueryChangedNotification.
 * The parser is rebuilt whenever the short date format changes.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.notification.INotification;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.task.service.impl.query.parser.ParseException;
import de.velvelor.task.service.impl.query.parser.TaskExpressionParser;
import de.velvelor.tasklist.dialog.TaskListSelection;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.text.DateFormat;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

public class SearchSectionPm extends AbstractDialogPm {

	private TaskExpressionParser expressionParser;

	private final ILocalTaskListService localTaskListService;

	private final INotificationManager notificationManager;

	private final StringProperty queryString = new SimpleStringProperty();

	private final BooleanProperty showRemoveButton = new SimpleBooleanProperty(false);

	private final TaskListSelection taskListSelection;

	private final I18nPropertyHolder i8nPropertyHolder;

	private final BooleanProperty visible = new SimpleBooleanProperty(false);

	public SearchSectionPm(TaskListSelection taskListSelection, ILocalTaskListService localTaskListService, INotificationManager notificationManager, I18nPropertyHolder i8nPropertyHolder) {
		assert localTaskListService != null;
		assert taskListSelection != null;
		assert notificationManager != null;
		assert i8nPropertyHolder != null;

		this.localTaskListService = localTaskListService;
		this.taskListSelection = taskListSelection;
		this.notificationManager = notificationManager;
		this.i8nPropertyHolder = i8nPropertyHolder;

		// Any change of the selected list reloads its query without forcing the bar visible.
		taskListSelection.selectedTaskListProperty().addListener((InvalidationListener) observable -> {
			initialize(false);
		});

		createParser();
		// The parser is built with a date format, so it is replaced when the short format changes.
		i8nPropertyHolder.dateFormatShortProperty().addListener((ChangeListener<DateFormat>) (observed, oldFormat, newFormat) -> {
			createParser();
		});
	}

	public void executeSearch() {
		errors.clear();
		// Trimming is used only for the empty check and the parse; on success the untrimmed field
		// text is what gets stored.
		String query = queryString.get() != null ? queryString.get().trim() : null;
		if (XStringUtils.isEmpty(query)) {
			errors.set(Messages.SEARCH_PARSER_EMPTY_QUERY);
		}
		else {
			try {
				expressionParser.parse(query);
				updateQuery(queryString.get());
			}
			catch (ParseException e) {
				// A query that does not parse stays in the field and is not stored; only the error
				// is shown.
				errors.set(e.getMessageRes(), e.getMessageParams());
			}
		}
	}

	public void forceShow() {
		// Shows the bar whatever list is selected; the remove button still depends on the list
		// type.
		initialize(true);
	}

	public StringProperty queryStringProperty() {
		return queryString;
	}

	/**
	 * Empties the search query for the current task list and updates the query property to <code>null</code>, fires a {@link QueryChangedNotification}.
	 * <p>
	 * This is the same action as clicking the 'Remove' button
	 */
	public void removeQuery() {
		updateQuery(null);
		visible.set(false);
	}

	public ReadOnlyBooleanProperty showRemoveButtonProperty() {
		return showRemoveButton;
	}

	public ReadOnlyBooleanProperty visibleProperty() {
		return visible;
	}

	private void createParser() {
		expressionParser = new TaskExpressionParser(i8nPropertyHolder.getDateFormatShort());
	}

	private void initialize(boolean forceVisible) {
		errors.clear();
		LocalTaskList selectedTaskList = taskListSelection.getSelectedTaskList();
		// A stored query that no longer parses is still loaded into the field, and its error is
		// shown alongside it.
		if (selectedTaskList != null && selectedTaskList.hasTaskQuery()) {
			String query = selectedTaskList.getTaskQuery();
			queryString.set(query);
			try {
				expressionParser.parse(query);
			}
			catch (ParseException e) {

				errors.set(e.getMessageRes(), e.getMessageParams());
			}
		}
		else {
			queryString.set(null);
		}
		// For example, a plain list with a query shows the bar and the remove button; a SEARCH
		// list shows the bar without the remove button; no list, when not forced, hides both.
		visible.setValue(forceVisible || (selectedTaskList != null && (selectedTaskList.getType() == LocalTaskList.TaskListType.SEARCH || selectedTaskList.getTaskQuery() != null)));
		showRemoveButton.setValue(visible.get() && taskListSelection.getSelectedTaskList() != null && taskListSelection.getSelectedTaskList().getType() != LocalTaskList.TaskListType.SEARCH);
	}

	private void updateQuery(String query) {
		this.taskListSelection.updateTaskQuery(query);
		this.localTaskListService.updateList(taskListSelection.getSelectedTaskList(), true);
		// The notification is fired last, after the query is set on the selection and the list is
		// saved, and it carries the selected list.
		notificationManager.fireNotification(new QueryChangedNotification(taskListSelection.getSelectedTaskList()));
	}

	public static class QueryChangedNotification implements INotification {

		public final LocalTaskList taskList;

		public QueryChangedNotification(LocalTaskList taskList) {
			this.taskList = taskList;
		}
	}

}
