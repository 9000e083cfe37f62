/*
 * Builds the context-menu items for the task-list actions of one TaskListActionsPm: create, edit,
 * delete, move up and move down, with two separators between the groups. Every item is made by a
 * single MenuItemFactory, which gets the hideInactiveItems flag at construction.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.base.dialog.menu.MenuItemFactory;
import de.velvelor.base.util.XCollectionUtils;

import java.util.List;

import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;

public class TaskListMenuItemFactory {

    private final MenuItemFactory f;
    private final TaskListActionsPm pm;

    public TaskListMenuItemFactory(TaskListActionsPm pm, boolean hideInactiveItems) {
        assert pm != null;
        this.pm = pm;
        f = new MenuItemFactory(hideInactiveItems);
    }

    public List<MenuItem> createItems() {
        MenuItem add = f.createMenuItem(pm.getCreateAct());
        MenuItem edit = f.createMenuItem(pm.getEditAct());
        MenuItem delete = f.createMenuItem(pm.getDeleteAct());
        MenuItem up = f.createMenuItem(pm.getMoveUpAct());
        MenuItem down = f.createMenuItem(pm.getMoveDownAct());
        // Separator visibility is bound to the items below it: s1 follows the delete item, and s2
        // shows while up or down is visible.
        SeparatorMenuItem s1 = f.createSeparator(delete.visibleProperty());
        SeparatorMenuItem s2 = f.createSeparator(up.visibleProperty().or(down.visibleProperty()));

        // The menu order is fixed here, and each separator sits directly above the group its
        // visibility follows.
        return XCollectionUtils.createList(add, edit, s1, delete, s2, up, down);
    }
}
