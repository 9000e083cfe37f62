/*
 * Stores the main window layout: height, width, a slider position, and two Boolean restore values
 * for the task-list section and the note area. These are plain fields with getters and setters,
 * and xclone copies all five.
 */
package de.velvelor.preference.entity;

public class MainViewPref extends AbstractPref {

	/**
	 * The default window size is 1100 wide by 770 high, with the slider at 0.24.
	 */
	private double height = 770.0;

	private double sliderPos = 0.24;

	private double width = 1100.0;

	/**
	 * Boxed Boolean that stays null until set, so callers can tell an unset value from false; the
	 * same holds for the note-area value.
	 */
	private Boolean taskListSectionVisiblityRestoreValue;

	private Boolean noteAreaVisibilityRestoreValue;

	public double getHeight() {
		return height;
	}

	public Boolean getNoteAreaVisibilityRestoreValue() {
		return noteAreaVisibilityRestoreValue;
	}

	public double getSliderPos() {
		return sliderPos;
	}

	public Boolean getTaskListSectionVisiblityRestoreValue() {
		return taskListSectionVisiblityRestoreValue;
	}

	public double getWidth() {
		return width;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public void setNoteAreaVisibilityRestoreValue(Boolean noteAreaVisibilityRestoreValue) {
		this.noteAreaVisibilityRestoreValue = noteAreaVisibilityRestoreValue;
	}

	public void setSliderPos(double sliderPos) {
		this.sliderPos = sliderPos;
	}

	public void setTaskListSectionVisiblityRestoreValue(Boolean taskListSectionVisiblityRestoreValue) {
		this.taskListSectionVisiblityRestoreValue = taskListSectionVisiblityRestoreValue;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("MainViewPref [height=");
		builder.append(height);
		builder.append(", sliderPos=");
		builder.append(sliderPos);
		builder.append(", width=");
		builder.append(width);
		builder.append(", taskListSectionVisiblityRestoreValue=");
		builder.append(taskListSectionVisiblityRestoreValue);
		builder.append(", noteAreaVisibilityRestoreValue=");
		builder.append(noteAreaVisibilityRestoreValue);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Every field is a primitive or a Boolean, which cannot change, so the copy shares no mutable
	 * state with this instance.
	 */
	@Override
	public MainViewPref xclone() {
		MainViewPref p = new MainViewPref();
		p.setHeight(getHeight());
		p.setSliderPos(getSliderPos());
		p.setWidth(getWidth());
		p.setTaskListSectionVisiblityRestoreValue(getTaskListSectionVisiblityRestoreValue());
		p.setNoteAreaVisibilityRestoreValue(getNoteAreaVisibilityRestoreValue());
		return p;

	}

}
