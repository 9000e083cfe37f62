/*
 * Context menu base that asks subclasses for their items only on the first show, then on every
 * show fills itself with just the items visible at that moment.
 */
package de.velvelor.base.dialog.menu;

import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.WindowEvent;

public abstract class AbstractContextMenu extends ContextMenu {

    private List<MenuItem> allItems;

    public AbstractContextMenu() {
        // placeholder item, replaced by the real items when the menu is shown
        getItems().add(new SeparatorMenuItem());

        setConsumeAutoHidingEvents(false);
        setOnShown((WindowEvent e) -> {
            if (allItems == null) {
                // createItems runs once and the list is cached, so later shows reuse the same item
                // objects.
                allItems = createItems();
            }
            // Clearing also removes the placeholder separator on the first show.
            getItems().clear();

            // Hidden items are left out of the menu rather than shown hidden, and the filter is
            // redone on each show.
            for (MenuItem item : allItems) {
                if (item.isVisible()) {
                    getItems().add(item);
                }
            }
        });
    }

    protected abstract List<MenuItem> createItems();
}
