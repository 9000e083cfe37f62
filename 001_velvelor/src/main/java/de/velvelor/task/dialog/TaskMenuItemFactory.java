/*
 * Builds the flat list of menu items for the task actions, grouped into add, edit, delete, move
 * and extra sections with separators between the groups. Each item is made by the shared
 * MenuItemFactory from one action of the TaskActionsPm. Each separator is given a binding over the
 * items' visible properties, so groups that have no visible item leave no stray or doubled
 * separator lines.
 */
package de.velvelor.task.dialog;

import de.velvelor.base.dialog.menu.MenuItemFactory;
import de.velvelor.base.util.XCollectionUtils;

import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.MenuItem;

public class TaskMenuItemFactory {

	private final TaskActionsPm pm;
	private final MenuItemFactory f;

	/**
	 * The flag is passed only to the MenuItemFactory, which uses it for every item this instance
	 * creates. The pm must not be null, and the assert checks this only when assertions are
	 * enabled.
	 */
	public TaskMenuItemFactory(TaskActionsPm pm, boolean hideInactiveItems) {
		assert pm != null;
		this.pm = pm;
		this.f = new MenuItemFactory(hideInactiveItems);
	}

	/**
	 * The returned list is in group order. Each separator is tied to a condition that needs a
	 * visible item in the group after it and a visible item in at least one earlier group.
	 */
	public List<MenuItem> createItems() {

		// create action menu items
		MenuItem add = f.createMenuItem(pm.getCreateAct());
		MenuItem addSub = f.createMenuItem(pm.getCreateSubAct());
		MenuItem addTop = f.createMenuItem(pm.getCreateAtTopAct());
		MenuItem edit = f.createMenuItem(pm.getEditAct());
		MenuItem editNote = f.createMenuItem(pm.getEditNotesAct());
		MenuItem updateMultiple = f.createMenuItem(pm.getUpdateMultipleTasksAct());
		MenuItem copy = f.createMenuItem(pm.getCopyTaskAct());
		MenuItem expand = f.createMenuItem(pm.getExpandRecursiveAct());
		MenuItem collapse = f.createMenuItem(pm.getCollapseRecursiveAct());
		MenuItem delete = f.createMenuItem(pm.getDeleteAct());
		MenuItem deleteRecursive = f.createMenuItem(pm.getDeleteRecursiveAct());
		MenuItem deleteCompleted = f.createMenuItem(pm.getDeleteCompletedSubTasksAct());
		MenuItem recycle = f.createMenuItem(pm.getRestoreDeletedTaskAct());
		MenuItem moveUp = f.createMenuItem(pm.getMoveUpAct());
		MenuItem moveDown = f.createMenuItem(pm.getMoveDownAct());
		MenuItem moveRight = f.createMenuItem(pm.getMoveRightAct());
		MenuItem moveLeft = f.createMenuItem(pm.getMoveLeftAct());
		MenuItem showInOriginalList = f.createMenuItem(pm.getShowInOriginalListAct());
		MenuItem sendMail = f.createMenuItem(pm.getSendAsMailAct());

		// create combined visibility properties to hide superfluous separator lines
		BooleanBinding addItemsVisible = add.visibleProperty().or(addSub.visibleProperty()).or(addTop.visibleProperty());
		// Each group binding is true while at least one item of its group is visible, and it
		// follows later visibility changes of those items.
		BooleanBinding editItemsVisible = edit.visibleProperty().or(editNote.visibleProperty())
				.or(updateMultiple.visibleProperty()).or(copy.visibleProperty()).or(expand.visibleProperty())
				.or(collapse.visibleProperty());
		BooleanBinding deleteItemsVisible = delete.visibleProperty().or(deleteCompleted.visibleProperty())
				.or(deleteRecursive.visibleProperty()).or(recycle.visibleProperty());
		BooleanBinding moveItemsVisible = moveUp.visibleProperty().or(moveDown.visibleProperty())
				.or(moveRight.visibleProperty()).or(moveLeft.visibleProperty());
		BooleanBinding extraItemsVisible = showInOriginalList.visibleProperty().or(sendMail.visibleProperty());

		// create separators and display them only if items of their own group and of a preceding group are visible
		MenuItem s0 = f.createSeparator(editItemsVisible.and(addItemsVisible));
		// Example: if only delete and move items are visible, s0 and s1 stay hidden because no add
		// or edit item shows, while s2 is shown. That leaves exactly one line between the two
		// groups, and nothing dangles at the top.
		MenuItem s1 = f.createSeparator(deleteItemsVisible.and(addItemsVisible.or(editItemsVisible)));
		MenuItem s2 = f.createSeparator(
				moveItemsVisible.and(addItemsVisible.or(editItemsVisible).or(deleteItemsVisible)));
		// The last separator needs an extra item and any visible item from the four earlier
		// groups, so it never appears as the first line of the menu.
		MenuItem s3 = f
				.createSeparator(extraItemsVisible
						.and(addItemsVisible.or(editItemsVisible).or(deleteItemsVisible)
						.or(moveItemsVisible)));

		return XCollectionUtils.createList(add, addSub, addTop, s0, edit, editNote, updateMultiple, copy, expand,
				collapse, s1, delete, deleteRecursive, deleteCompleted, recycle, s2, moveUp, moveDown, moveLeft,
				moveRight, s3, showInOriginalList, sendMail);
	}

}
