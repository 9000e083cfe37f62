/*
 * Builds the dialog that either creates new tasks or edits an existing one, as a view over an
 * EditTaskPm that holds every field value. Each constructor gives the base view a PM for its mode
 * and the main view. setup then sizes the stage, stores the initial-tab flag and, in create mode
 * only, installs the shortcut+Enter handler. createContent assembles two tabs whose widgets are
 * bound both ways to PM properties, so the PM sees every edit and its own changes show in the
 * widgets. The buttons and keys end in PM calls: createOrUpdate on OK, and createAndNew for
 * 'Create and new'.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.adapter.DateToStringPropertyAdapter;
import de.velvelor.base.dialog.calendar.DatePicker;
import de.velvelor.base.dialog.control.UriAwareTextArea;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.dialog.control.XText;
import de.velvelor.base.dialog.control.XTooltip;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.text.Text;

public class EditTaskView extends AbstractStandardView<EditTaskPm> {

	/**
	 * Kept as a field so createAndNewAction can move the focus back here after each created task.
	 */
	private TextField nameField;
	/**
	 * Focus target when the dialog opens on the note tab.
	 */
	private TextArea note;

	private Tab mainTab;
	private Tab notesTab;
	/**
	 * Held so createAndNewAction can switch back to the first tab, the task tab.
	 */
	private TabPane tabPane;

	/**
	 * Stored by setup and read by createContent to pick the tab that is selected at start and the
	 * widget that gets the focus.
	 */
	private boolean showNoteTabInitially;

	/**
	 * Creates a new view with mode {@link CreateMode}. The given mode defines where to add a new task with respect to the selected task in the view.
	 * <p>
	 * The view allows to create one or multiple tasks at once using the 'Create and new' button.
	 * 
	 * @param mode
	 * @param callback
	 */
	public EditTaskView(CreateMode mode, IEditTaskCallback callback) {
		// Create mode: the PM gets the mode and the callback but, unlike in the edit constructor,
		// no preference service.
		super(new EditTaskPm(mode, callback, ServiceFactory.instance().getLocalTaskListService()), App.instance().getMainView());
		setup(false);
	}

	/**
	 * Creates a new view for editing an already existing task.
	 * <p>
	 * If <em>showNoteTabInitially</em> is true, the note tab is selected and focused when the view opens; otherwise the task tab is shown and the
	 * name field gets the focus.
	 * 
	 * @param editTask
	 * @param showNoteTabInitially
	 * @param callback
	 */
	public EditTaskView(LocalTask editTask, boolean showNoteTabInitially, IEditTaskCallback callback) {
		// Edit mode: the PM wraps the existing task and also receives the preference service.
		super(new EditTaskPm(editTask, callback, ServiceFactory.instance().getLocalTaskListService(), ServiceFactory.instance().getPreferenceService()), App.instance().getMainView());
		setup(showNoteTabInitially);
	}

	/** {@inheritDoc} */
	@Override
	protected List<Button> createButtons() {
		List<Button> buttons = new ArrayList<>();
		// OK
		Button ok = new XButton(pm.getCreateMode() != null ? Labels.BUTTON_CREATE : Labels.BUTTON_SAVE);
		ok.setDefaultButton(true);
		ok.setOnAction(event -> {
			close();
			pm.createOrUpdate();
		});
		buttons.add(ok);
		// Create and new
		if (pm.getCreateMode() != null) {
			Button createAndNew = new XButton(Labels.EDITTASKVIEW_BUTTON_CREATE_AND_NEW);
			createAndNew.tooltipProperty().set(new XTooltip(Labels.EDITTASKVIEW_BUTTON_CREATE_AND_NEW_TOOLTIP));
			createAndNew.setOnAction(event -> createAndNewAction());
			buttons.add(createAndNew);
		}
		// Cancel
		Button cancel = new XButton(Labels.BUTTON_CANCEL);
		// As the cancel button it is also fired by Escape; it only closes, so createOrUpdate is
		// not called.
		cancel.setCancelButton(true);
		cancel.setOnAction(event -> close());
		buttons.add(cancel);
		return buttons;
	}

	/** {@inheritDoc} */
	@Override
	protected Node createContent() {
		// The title, window title, subtitle and icon id follow the PM's properties, so they change
		// whenever the PM updates them.
		getTitleLabel().textProperty().bind(pm.titleProperty());
		getStage().titleProperty().bind(pm.titleProperty());
		getSubTitleLabel().textProperty().bind(pm.subTitleProperty());
		getIcon().idProperty().bind(pm.iconStyleIdProperty());
		// Task Name Tab
		mainTab = new Tab();
		mainTab.setText(Labels.EDITTASKVIEW_TAB_NAME.getString());
		mainTab.setClosable(false);
		mainTab.setContent(createTaskTabContent());
		// Note tab
		notesTab = new Tab();
		notesTab.setText(Labels.EDITTASKVIEW_TAB_NOTE.getString());
		notesTab.setClosable(false);
		notesTab.setContent(createNoteTabContent());
		// Tab pane
		tabPane = new TabPane();
		tabPane.getTabs().addAll(mainTab, notesTab);
		// Select the initial tab and focus its widget
		if (showNoteTabInitially) {
			tabPane.getSelectionModel().select(notesTab);
			requestFocusOnShow(note);
		}
		else {
			requestFocusOnShow(nameField);
		}
		return tabPane;
	}

	private void createAndNewAction() {
		pm.createAndNew();
		// Returns to the task tab and the name field so the next task can be typed at once, even
		// if the user was on the note tab.
		tabPane.selectionModelProperty().get().select(0);
		nameField.requestFocus();
	}

	private Node createNoteTabContent() {
		note = new UriAwareTextArea();
		note.setWrapText(true);
		// Bound both ways, so notes typed here reach the PM and values set by the PM appear in the
		// area.
		note.textProperty().bindBidirectional(pm.noteProperty());

		BorderPane p = new BorderPane();
		p.setCenter(note);
		p.getStyleClass().add("dialog-content-panel");
		return p;
	}

	/**
	 * Creates the content of the task properties tab, which contains the task name, due date, completed state and, in edit mode, the task list.
	 * 
	 * @return content of the task properties tab.
	 */
	private Node createTaskTabContent() {
		// Two-column grid with labels in column 0 and widgets in column 1; rows are name (0), due
		// date (1), completed (2) and, in edit mode only, task list (3).
		GridPane content = new GridPane();
		content.getStyleClass().add("dialog-content-panel");
		// Task Name
		Label nameLabel = new XLabel(Labels.EDITTASKVIEW_NAME);
		nameLabel.getStyleClass().add("dialog-label");
		content.getChildren().add(nameLabel);
		GridPane.setConstraints(nameLabel, 0, 0);

		nameField = new TextField();
		nameField.getStyleClass().add("dialog-widget");
		nameField.textProperty().bindBidirectional(pm.nameProperty());
		content.getChildren().add(nameField);
		GridPane.setConstraints(nameField, 1, 0);
		// Lets the name field take the spare width of the grid.
		GridPane.setHgrow(nameField, Priority.ALWAYS);
		// Due date
		Label dueDateLabel = new XLabel(Labels.EDITTASKVIEW_DUEDATE);
		dueDateLabel.getStyleClass().add("dialog-label");
		content.getChildren().add(dueDateLabel);
		GridPane.setConstraints(dueDateLabel, 0, 1);

		I18nPropertyHolder i18n = App.instance().getI8nPropertyHolder();
		// The picker is set up from the app's i18n holder: locale, short date format and first day
		// of the week.
		DatePicker datePicker = new DatePicker(i18n.getLocale(), i18n.getDateFormatShort(), i18n.getFirstDayOfWeekInt());
		datePicker.enableTextFieldPrompt();
		datePicker.selectedDateProperty().bindBidirectional(pm.taskDateProperty());
		content.getChildren().add(datePicker);
		GridPane.setConstraints(datePicker, 1, 1);
		// Completed
		Label completedLabel = new XLabel(Labels.EDITTASKVIEW_COMPLETED);
		completedLabel.getStyleClass().add("dialog-label");
		content.getChildren().add(completedLabel);
		GridPane.setConstraints(completedLabel, 0, 2);

		CheckBox completed = new CheckBox();
		completed.setSelected(pm.completedProperty().get());
		completed.getStyleClass().add("dialog-widget");
		completed.selectedProperty().bindBidirectional(pm.completedProperty());
		Text completedDate = new XText();
		// Shows the completion date in the long date format; the adapter follows the PM's
		// completedDate property.
		completedDate.textProperty().bind(new DateToStringPropertyAdapter(pm.completedDateProperty(), App.instance().getI8nPropertyHolder().getDateFormatLong()));

		content.getChildren().add(completed);
		Text on = new XText(Labels.EDITTASKVIEW_COMPLETED_ON);
		// The 'on' text is shown only while a completion date exists, so an open task shows just
		// the check box.
		XFXUtils.bindVisibility(on, Bindings.isNotNull(pm.completedDateProperty()));
		HBox completedBox = new HBox();
		completedBox.getChildren().addAll(completed, on, completedDate);
		completedBox.setAlignment(Pos.CENTER_LEFT);

		content.getChildren().add(completedBox);
		GridPane.setConstraints(completedBox, 1, 2);
		// List name
		if (pm.isInEditMode()) {
			Label listNameLabel = new XLabel(Labels.EDITTASKVIEW_LIST);
			listNameLabel.getStyleClass().add("dialog-label");
			content.getChildren().add(listNameLabel);
			GridPane.setConstraints(listNameLabel, 0, 3);
			// When list selection is allowed, a combo box lets the task move to another list;
			// otherwise the current list name is shown as plain text, which needs a non-null
			// taskList in the PM.
			if (pm.enableListSelection()) {
				ComboBox<LocalTaskList> listNameComboBox = new ComboBox<LocalTaskList>();
				listNameComboBox.getItems().addAll(pm.getTaskListOptions());
				// The converter gives each list a unique label by appending a count to repeated
				// names, e.g. a second "Work" list shows as "Work (2)", so fromString maps each
				// label back to the right list.
				listNameComboBox.converterProperty().set(new LocalTaskListToLabelConverter(pm.getTaskListOptions()));
				listNameComboBox.valueProperty().bindBidirectional(pm.taskListProperty());
				listNameComboBox.setMinWidth(150);
				content.getChildren().add(listNameComboBox);
				GridPane.setConstraints(listNameComboBox, 1, 3);
			}
			else {
				Label listName = new Label(pm.taskListProperty().get().getName());
				content.getChildren().add(listName);
				GridPane.setConstraints(listName, 1, 3);
			}
		}
		return content;
	}

	private void registerKeys() {
		if (pm.getCreateMode() != null) {
			// A filter on the stage sees the key before the focused control, so shortcut+Enter
			// (Ctrl, or Cmd on macOS) triggers create-and-new whichever field has the focus.
			getStage().addEventFilter(KeyEvent.KEY_PRESSED, evt -> {
				if (evt.isShortcutDown()) {
					if (KeyCode.ENTER == evt.getCode()) {
						createAndNewAction();
					}
				}
			});
		}
	}

	private void setup(boolean showNoteTabInitially) {
		// Fixed starting size of the dialog window, in pixels.
		stage.setWidth(735);
		stage.setHeight(570);
		this.showNoteTabInitially = showNoteTabInitially;
		registerKeys();
	}

	/**
	 * Callback handed to the PM; finished carries a task together with the CreateMode in use.
	 */
	public interface IEditTaskCallback {
		void finished(LocalTask editedTask, CreateMode mode);
	}

	public enum CreateMode {
		NEW_SUB_TASK, NEW_TASK, NEW_TASK_AT_TOP
	}

}
