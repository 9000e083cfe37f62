/*
 * Context menu for task lists whose items are created on demand by TaskListMenuItemFactory from
 * the shared TaskListActionsPm.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.base.dialog.menu.AbstractContextMenu;

import java.util.List;

import javafx.scene.control.MenuItem;

public class TaskListContextMenu extends AbstractContextMenu {

  private final TaskListActionsPm pm;

  public TaskListContextMenu(final TaskListActionsPm pm) {
    assert pm != null;
    this.pm = pm;
  }

  @Override
  protected List<MenuItem> createItems() {
    return new TaskListMenuItemFactory(pm, true).createItems();
  }
}
