package de.velvelor.task.dialog;

import de.velvelor.application.App;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.calendar.DatePicker;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XCheckBox;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XCollectionUtils;

import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

/**
 * Dialog to update several tasks at once. Each value can be set, kept (empty) or cleared; a <code>*</code> in name and note stands for the
 * current value.
 */
public class TaskUpdateTemplateView extends AbstractStandardView<TaskUpdateTemplatePm> {

	private TaskUpdateTemplate result;

	public TaskUpdateTemplateView(TaskUpdateTemplatePm pm) {
		super(pm, App.instance().getMainView());
		setIconStyleId("task-edit-large");
		stage.setWidth(550);
	}

	/**
	 * @return the template to apply to the selected tasks, <code>null</code> if cancelled
	 */
	public TaskUpdateTemplate showAndGetResult() {
		showAndWait();
		return result;
	}

	@Override
	protected List<Button> createButtons() {
		Button ok = new XButton(Labels.BUTTON_OK);
		ok.setDefaultButton(true);
		ok.setOnAction(event -> {
			result = new TaskUpdateTemplate(pm);
			close();
		});

		Button cancel = new XButton(Labels.BUTTON_CANCEL);
		cancel.setCancelButton(true);
		cancel.setOnAction(event -> close());

		return XCollectionUtils.createList(ok, cancel);
	}

	@Override
	protected Node createContent() {
		getTitleLabel().textProperty().bind(pm.titleProperty());
		getStage().titleProperty().bind(pm.titleProperty());
		getSubTitleLabel().textProperty().bind(pm.subTitleProperty());

		GridPane content = new GridPane();
		I18nPropertyHolder i18n = App.instance().getI8nPropertyHolder();

		TextField name = new TextField();
		name.textProperty().bindBidirectional(pm.nameProperty());
		addRow(content, 0, Labels.TASK_TABLE_COLUMN_NAME, name, pm.nameEnabledProperty(), pm.clearNameProperty());
		requestFocusOnShow(name);

		DatePicker taskDate = new DatePicker(i18n.getLocale(), i18n.getDateFormatShort(), i18n.getFirstDayOfWeekInt());
		taskDate.enableTextFieldPrompt();
		taskDate.selectedDateProperty().bindBidirectional(pm.taskDateProperty());
		addRow(content, 1, Labels.TASK_TABLE_COLUMN_DUE_DATE, taskDate, pm.taskDateEnabledProperty(), pm.clearTaskDateProperty());

		DatePicker completedDate = new DatePicker(i18n.getLocale(), i18n.getDateFormatShort(), i18n.getFirstDayOfWeekInt());
		completedDate.enableTextFieldPrompt();
		completedDate.selectedDateProperty().bindBidirectional(pm.completedDateProperty());
		addRow(content, 2, Labels.TASK_TABLE_COLUMN_COMPLETED_DATE, completedDate, pm.completedDateEnabledProperty(),
				pm.clearCompletedDateProperty());

		TextArea note = new TextArea();
		note.setWrapText(true);
		note.setPrefRowCount(4);
		note.textProperty().bindBidirectional(pm.noteProperty());
		addRow(content, 3, Labels.TASK_TABLE_COLUMN_NOTES, note, pm.noteEnabledProperty(), pm.clearNoteProperty());

		return content;
	}

	/**
	 * Adds a row with label, editor and the check box to clear the value.
	 */
	private void addRow(GridPane content, int row, AbstractResource labelText, Node editor, ReadOnlyBooleanProperty enabled,
			BooleanProperty clear) {
		Label label = new XLabel(labelText);
		label.getStyleClass().add("dialog-label");
		label.setMinWidth(Region.USE_PREF_SIZE);
		content.add(label, 0, row);

		editor.getStyleClass().add("dialog-widget");
		editor.disableProperty().bind(enabled.not());
		GridPane.setHgrow(editor, Priority.ALWAYS);
		content.add(editor, 1, row);

		CheckBox clearCheckBox = new XCheckBox(Labels.UPDATEMULTIPLETASKSVIEW_CLEAR);
		clearCheckBox.selectedProperty().bindBidirectional(clear);
		clearCheckBox.setMinWidth(Region.USE_PREF_SIZE);
		GridPane.setMargin(clearCheckBox, new Insets(0, 0, 0, 10));
		content.add(clearCheckBox, 2, row);
	}
}
