/*
 * Stores which toolbar buttons are selected, as an ordered list, together with an observable
 * visibility flag. A new instance starts with a fixed default button list and with visible set to
 * true. xclone returns a copy that has its own list and its own visibility property, so changing
 * one does not affect the other.
 */
package de.velvelor.preference.entity;

import de.velvelor.preference.enums.ToolbarButtonEnum;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class ToolbarPref extends AbstractPref {

	/**
	 * Filled by the helper below for each instance. Each call builds a new list, so no two
	 * instances share the default list.
	 */
	private List<ToolbarButtonEnum> selectedButtons = getSelectedButtonsDefault();

	private final BooleanProperty visible = new SimpleBooleanProperty(true);

	/**
	 * @return the selectedButtons
	 */
	public List<ToolbarButtonEnum> getSelectedButtons() {
		// Returns the live list, so edits made by the caller change this preference.
		return selectedButtons;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible.get();
	}

	/**
	 * @param selectedButtons
	 *            the selectedButtons to set
	 */
	public void setSelectedButtons(List<ToolbarButtonEnum> selectedButtons) {
		// Stores the reference as given, without copying it.
		this.selectedButtons = selectedButtons;
	}

	public void setVisible(boolean visible) {
		this.visible.set(visible);
	}

	public BooleanProperty visibleProperty() {
		return visible;
	}

	@Override
	public ToolbarPref xclone() {
		ToolbarPref clone = new ToolbarPref();
		// Copies the entries, so the clone's list can change independently of this one.
		clone.setSelectedButtons(new ArrayList<ToolbarButtonEnum>(getSelectedButtons()));
		clone.setVisible(isVisible());
		return clone;
	}

	/**
	 * Builds a new mutable list of 21 buttons in groups: 5 list actions, 7 for creating, editing
	 * and deleting tasks, search and filter, 4 task moves, expand and collapse, and the recycle
	 * bin toggle. It reads no other field, so the order in which fields are initialized does not
	 * matter for it.
	 */
	private List<ToolbarButtonEnum> getSelectedButtonsDefault() {
		List<ToolbarButtonEnum> selectedButtons = new ArrayList<ToolbarButtonEnum>();

		selectedButtons.add(ToolbarButtonEnum.LIST_NEW);
		selectedButtons.add(ToolbarButtonEnum.LIST_EDIT);
		selectedButtons.add(ToolbarButtonEnum.LIST_DELETE);
		selectedButtons.add(ToolbarButtonEnum.LIST_UP);
		selectedButtons.add(ToolbarButtonEnum.LIST_DOWN);

		selectedButtons.add(ToolbarButtonEnum.TASK_NEW);
		selectedButtons.add(ToolbarButtonEnum.TASK_NEW_SUB);
		selectedButtons.add(ToolbarButtonEnum.TASK_EDIT);
		selectedButtons.add(ToolbarButtonEnum.TASK_EDIT_NOTE);
		selectedButtons.add(ToolbarButtonEnum.TASK_DELETE);
		selectedButtons.add(ToolbarButtonEnum.TASK_DELETE_RECURSIVE);
		selectedButtons.add(ToolbarButtonEnum.TASK_DELETE_COMPLETED);

		selectedButtons.add(ToolbarButtonEnum.TASK_SEARCH);
		selectedButtons.add(ToolbarButtonEnum.TASK_FILTER);

		selectedButtons.add(ToolbarButtonEnum.TASK_UP);
		selectedButtons.add(ToolbarButtonEnum.TASK_DOWN);
		selectedButtons.add(ToolbarButtonEnum.TASK_LEFT);
		selectedButtons.add(ToolbarButtonEnum.TASK_RIGHT);

		selectedButtons.add(ToolbarButtonEnum.EXPAND);
		selectedButtons.add(ToolbarButtonEnum.COLLAPSE);

		selectedButtons.add(ToolbarButtonEnum.TASK_SHOW_RECYCLE_BIN);

		return selectedButtons;
	}
}
