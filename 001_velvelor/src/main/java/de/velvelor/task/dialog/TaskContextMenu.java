/*
 * Context menu for tasks whose items are built anew on each createItems call by a
 * TaskMenuItemFactory over the given TaskActionsPm, with the flag true.
 */
package de.velvelor.task.dialog;

import de.velvelor.base.dialog.menu.AbstractContextMenu;

import java.util.List;

import javafx.scene.control.MenuItem;

public class TaskContextMenu extends AbstractContextMenu {

	private final TaskActionsPm pm;

	public TaskContextMenu(TaskActionsPm pm) {
		assert pm != null;
		this.pm = pm;
	}

	/** {@inheritDoc} */
	@Override
	protected List<MenuItem> createItems() {
		return new TaskMenuItemFactory(pm, true).createItems();
	}

}
