/*
 * Builds JavaFX menu items whose label, enabled state, icon id and optional visibility are bound
 * to an ActionPm, so they follow the action model without manual updates. Separators get their
 * visibility from a value the caller supplies.
 */
package de.velvelor.base.dialog.menu;

import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.util.XCollectionUtils;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;

public class MenuItemFactory {

    /**
     * When true, an item disappears while its action is disabled instead of only being greyed out.
     */
    private final boolean hideInactiveItems;

    public MenuItemFactory(boolean hideInactiveItems) {
        this.hideInactiveItems = hideInactiveItems;
    }

    public MenuItem createMenuItem(ActionPm actionPm) {
        MenuItem item = new MenuItem();

        item.textProperty().bind(actionPm.labelProperty());
        if (hideInactiveItems) {
            item.visibleProperty().bind(actionPm.enabledProperty());
        }
        // Disabling is always bound, so with hideInactiveItems false an inactive item still shows
        // but cannot be chosen.
        item.disableProperty().bind(actionPm.enabledProperty().not());

        ImageView image = new ImageView();
        // Only the ImageView's id is bound to the action's small image id. No image is set
        // directly here.
        image.idProperty().bind(actionPm.imageIdSmallProperty());
        item.setGraphic(image);

        item.setOnAction(actionPm.getAction());

        // Only the first key combination becomes the accelerator. An empty list leaves the item
        // without one.
        if (XCollectionUtils.isNotEmpty(actionPm.getKeyCombinations())) {
            item.setAccelerator(actionPm.getKeyCombinations().get(0));
        }

        return item;
    }

    public SeparatorMenuItem createSeparator(ObservableValue<? extends Boolean> visibility) {
        SeparatorMenuItem separator = new SeparatorMenuItem();
        separator.visibleProperty().bind(visibility);
        return separator;
    }

}
