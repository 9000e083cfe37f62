/*
 * Holds the settings for the task section. The on/off switches and the layout are observable
 * JavaFX properties, while the column widths, the slider position and the ordered list of shown
 * columns are plain fields. Code that must react to a change gets a property through one of the
 * ...Property() accessors and binds to it or listens on it. The plain fields are read and written
 * only through getters and setters and raise no change events. xclone builds a detached copy whose
 * properties are new objects, so listeners attached to this instance do not fire for edits made on
 * the copy.
 */
package de.velvelor.preference.entity;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.preference.enums.TaskSectionLayoutEnum;
import de.velvelor.task.dialog.table.ColumnEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TaskSectionPref extends AbstractPref implements Serializable {

	/**
	 * Each switch is a final property, so bindings made against it stay valid for the life of the
	 * instance; the setters change its value rather than replace the object. These initial values
	 * are the defaults of a new instance, and xclone overwrites all of them.
	 */
	private final BooleanProperty allowToMoveTasksBetweenLists = new SimpleBooleanProperty(false);
	private final BooleanProperty confirmTaskDeleation = new SimpleBooleanProperty(true);
	private final BooleanProperty confirmSubTaskDeleation = new SimpleBooleanProperty(true);
	private final BooleanProperty confirmCompletedTaskDeleation = new SimpleBooleanProperty(true);
	private final BooleanProperty showCompletedTasks = new SimpleBooleanProperty(true);
	private final BooleanProperty showRecycleBin = new SimpleBooleanProperty(false);

	/**
	 * Widths are kept as plain doubles with no range check, so any value, including zero or a
	 * negative one, is stored as given.
	 */
	private double columnDateWith = 130d;
	private double columnCompletedDateWith = 130d;
	private double columnListNameWith = 130d;
	private double columnNotesWith = 300d;
	private double columnSymbolsWith = 50d;
	private double columnNameWidth = 450d;

	/**
	 * The default shown columns, in this order, are NAME, COMPLETED and DUE_DATE. The initializer
	 * runs for each instance, so each new object gets its own list.
	 */
	private List<ColumnEnum> columns = XCollectionUtils.<ColumnEnum> createList(ColumnEnum.NAME, ColumnEnum.COMPLETED, ColumnEnum.DUE_DATE);

	/**
	 * Starts as VERTICAL. The property also accepts null, and getLayout then returns null.
	 */
	private final ObjectProperty<TaskSectionLayoutEnum> layout = new SimpleObjectProperty<TaskSectionLayoutEnum>(TaskSectionLayoutEnum.VERTICAL);
	private final BooleanProperty showNoteArea = new SimpleBooleanProperty(true);
	/**
	 * Defaults to 0.6. setSliderPos stores any double without clamping it.
	 */
	private double sliderPos = 0.6d;

	public BooleanProperty allowToMoveTasksBetweenListsProperty() {
		return allowToMoveTasksBetweenLists;
	}

	public BooleanProperty confirmCompletedTaskDeleationProperty() {
		return confirmCompletedTaskDeleation;
	}

	public BooleanProperty confirmSubTaskDeleationProperty() {
		return confirmSubTaskDeleation;
	}

	public BooleanProperty confirmTaskDeleationProperty() {
		return confirmTaskDeleation;
	}

	public double getColumnCompletedDateWith() {
		return columnCompletedDateWith;
	}

	public double getColumnDateWith() {
		return columnDateWith;
	}

	public double getColumnListNameWith() {
		return columnListNameWith;
	}

	public double getColumnNameWidth() {
		return columnNameWidth;
	}

	public double getColumnNotesWith() {
		return columnNotesWith;
	}

	public List<ColumnEnum> getColumns() {
		// Returns the stored list itself, not a copy, so a caller that adds, removes or reorders
		// entries changes this preference directly.
		return columns;
	}

	public double getColumnSymbolsWith() {
		return columnSymbolsWith;
	}

	public TaskSectionLayoutEnum getLayout() {
		return layout.get();
	}

	public double getSliderPos() {
		return sliderPos;
	}

	public boolean isAllowToMoveTasksBetweenLists() {
		return allowToMoveTasksBetweenLists.get();
	}

	public boolean isConfirmCompletedTaskDeleation() {
		return confirmCompletedTaskDeleation.get();
	}

	public boolean isConfirmSubTaskDeleation() {
		return confirmSubTaskDeleation.get();
	}

	public boolean isConfirmTaskDeleation() {
		return confirmTaskDeleation.get();
	}

	public boolean isShowCompletedTasks() {
		return showCompletedTasks.get();
	}

	public boolean isShowNoteArea() {
		return showNoteArea.get();
	}

	public boolean isShowRecycleBin() {
		return showRecycleBin.get();
	}

	public ObjectProperty<TaskSectionLayoutEnum> layoutProperty() {
		return layout;
	}

	public void setAllowToMoveTasksBetweenLists(boolean allowToMoveTasksBetweenLists) {
		this.allowToMoveTasksBetweenLists.setValue(allowToMoveTasksBetweenLists);
	}

	public void setColumnCompletedDateWith(double columnCompletedDateWith) {
		this.columnCompletedDateWith = columnCompletedDateWith;
	}

	public void setColumnDateWith(double columnDateWith) {
		this.columnDateWith = columnDateWith;
	}

	public void setColumnListNameWith(double columnListNameWith) {
		this.columnListNameWith = columnListNameWith;
	}

	public void setColumnNameWidth(double columnNameWidth) {
		this.columnNameWidth = columnNameWidth;
	}

	public void setColumnNotesWith(double columnNotesWith) {
		this.columnNotesWith = columnNotesWith;
	}

	public void setColumns(List<ColumnEnum> columns) {
		// Keeps the caller's list reference, so later changes the caller makes to that list show
		// up here. xclone avoids this sharing by passing in a fresh ArrayList.
		this.columns = columns;
	}

	public void setColumnSymbolsWith(double columnSymbolsWith) {
		this.columnSymbolsWith = columnSymbolsWith;
	}

	public void setConfirmCompletedTaskDeleation(boolean confirmCompletedTaskDeleation) {
		this.confirmCompletedTaskDeleation.set(confirmCompletedTaskDeleation);
	}

	public void setConfirmSubTaskDeleation(boolean confirmSubTaskDeleation) {
		this.confirmSubTaskDeleation.set(confirmSubTaskDeleation);
	}

	public void setConfirmTaskDeleation(boolean confirmTaskDeleation) {
		this.confirmTaskDeleation.set(confirmTaskDeleation);
	}

	public void setLayout(TaskSectionLayoutEnum orientation) {
		// Setting a value that differs from the current one notifies listeners registered through
		// layoutProperty.
		this.layout.set(orientation);
	}

	public void setShowCompletedTasks(boolean showCompletedTasks) {
		this.showCompletedTasks.set(showCompletedTasks);
	}

	public void setShowNoteArea(boolean showNoteArea) {
		this.showNoteArea.setValue(showNoteArea);
	}

	public void setShowRecycleBin(boolean showRecycleBin) {
		this.showRecycleBin.set(showRecycleBin);
	}

	public void setSliderPos(double sliderPos) {
		this.sliderPos = sliderPos;
	}

	public BooleanProperty showCompletedTasksProperty() {
		return showCompletedTasks;
	}

	public BooleanProperty showNoteAreaProperty() {
		return showNoteArea;
	}

	public BooleanProperty showRecycleBinProperty() {
		return showRecycleBin;
	}

	@Override
	public String toString() {
		// The properties are appended as objects, so their own toString text is written here
		// rather than a bare true or false.
		StringBuilder builder = new StringBuilder();
		builder.append("TaskSectionPref [allowToMoveTasksBetweenLists=");
		builder.append(allowToMoveTasksBetweenLists);
		builder.append(", confirmTaskDeleation=");
		builder.append(confirmTaskDeleation);
		builder.append(", confirmSubTaskDeleation=");
		builder.append(confirmSubTaskDeleation);
		builder.append(", confirmCompletedTaskDeleation=");
		builder.append(confirmCompletedTaskDeleation);
		builder.append(", showCompletedTasks=");
		builder.append(showCompletedTasks);
		builder.append(", columnDateWith=");
		builder.append(columnDateWith);
		builder.append(", columnCompletedDateWith=");
		builder.append(columnCompletedDateWith);
		builder.append(", columnListNameWith=");
		builder.append(columnListNameWith);
		builder.append(", columnNameWidth=");
		builder.append(columnNameWidth);
		builder.append(", columns=");
		builder.append(columns);
		builder.append(", layout=");
		builder.append(layout);
		builder.append(", showNoteArea=");
		builder.append(showNoteArea);
		builder.append(", sliderPos=");
		builder.append(sliderPos);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public TaskSectionPref xclone() {

		// The new instance starts with the field defaults. Each value is then copied across
		// through the setters, so the copy holds equal values in distinct property objects.
		TaskSectionPref clone = new TaskSectionPref();

		clone.setColumnNameWidth(columnNameWidth);
		clone.setColumnDateWith(columnDateWith);
		clone.setColumnCompletedDateWith(columnCompletedDateWith);
		clone.setColumnListNameWith(columnListNameWith);
		clone.setColumnNotesWith(columnNotesWith);
		clone.setColumnSymbolsWith(columnSymbolsWith);
		clone.setLayout(getLayout());
		clone.setSliderPos(sliderPos);
		clone.setShowNoteArea(isShowNoteArea());
		clone.setAllowToMoveTasksBetweenLists(isAllowToMoveTasksBetweenLists());
		clone.setConfirmTaskDeleation(isConfirmTaskDeleation());
		clone.setConfirmSubTaskDeleation(isConfirmSubTaskDeleation());
		clone.setConfirmCompletedTaskDeleation(isConfirmCompletedTaskDeleation());
		clone.setShowCompletedTasks(isShowCompletedTasks());
		// Copies the entries into a new ArrayList, so editing or reordering the clone's columns
		// leaves this instance's list untouched. Only the enum constants themselves are shared.
		clone.setColumns(new ArrayList<ColumnEnum>(columns));
		clone.setShowRecycleBin(isShowRecycleBin());

		return clone;
	}
}
