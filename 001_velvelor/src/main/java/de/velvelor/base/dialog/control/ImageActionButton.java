/*
 * Image button driven by an ActionPm: image id, disabled state, action handler and tooltip all
 * come from the model, with bindings keeping id, disabled state and tooltip text current.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.util.XFXUtils;

import javafx.beans.binding.StringBinding;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

public class ImageActionButton extends Button {

    public ImageActionButton(final ActionPm actionPm) {
        assert actionPm != null;
        getStyleClass().add("image-button");
        ImageView image = new ImageView();
        image.idProperty().bind(actionPm.imageIdProperty());
        setGraphic(image);

        if (actionPm.enabledProperty() != null) {
            // Disabled is the inverse of the model's enabled flag; with no enabled property the
            // disabled state is not bound and keeps its default.
            disableProperty().bind(actionPm.enabledProperty().not());
        }
        setOnAction(actionPm.getAction());
        Tooltip tooltip = new Tooltip();
        tooltip.textProperty().bind(new StringBinding() {

            {
                // Only the tooltip text is a dependency; key combinations are read each time the
                // value is recomputed.
                bind(actionPm.tooltipProperty());
            }

            @Override
            protected String computeValue() {
                String tooltip = actionPm.tooltipProperty().getValue();
                if (actionPm.getKeyCombinations() != null) {
                    // Appends the first key combination, e.g. tooltip "Save" becomes "Save
                    // (Ctrl+S)".
                    tooltip += " (" + actionPm.getKeyCombinations().get(0).getDisplayText() + ")";
                }
                return tooltip;
            }
        });
        tooltipProperty().setValue(tooltip);

        setPickOnBounds(true);
    }

    public void setSelected(final boolean selected) {
        if (selected) {
            getStyleClass().add("image-button_selected");
        } else {
            XFXUtils.removeStyleClass(this, "image-button_selected");
        }
    }
}
