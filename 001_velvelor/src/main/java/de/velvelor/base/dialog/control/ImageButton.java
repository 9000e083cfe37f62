/*
 * Button showing an image, given either directly or as the id of an empty ImageView, with an
 * optional localized tooltip; every constructor ends in configure, which adds the shared style
 * class and makes the whole bounds clickable.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XFXUtils;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ImageButton extends Button {

    public ImageButton(final Image image) {
        setGraphic(new ImageView(image));
        configure(null);
    }

    public ImageButton(final String id) {
        this(id, null);
    }

    public ImageButton(final String id, final AbstractResource tooltip) {
        ImageView image = new ImageView();
        image.setId(id);
        setGraphic(image);
        configure(tooltip);
    }

    public void setSelected(final boolean selected) {
        if (selected) {
            // Adds the class on every call with true; removal goes through XFXUtils.
            getStyleClass().add("image-button_selected");
        } else {
            XFXUtils.removeStyleClass(this, "image-button_selected");
        }
    }

    public void setText2(final AbstractResource text) {
        if (text != null) {
            // Takes the resource's string once; null clears the text.
            setText(text.getString());
        } else {
            setText(null);
        }
    }

    private void configure(final AbstractResource tooltip) {
        getStyleClass().add("image-button");

        if (tooltip != null) {
            tooltipProperty().setValue(new XTooltip(tooltip));
        }
        setPickOnBounds(true);
    }
}
