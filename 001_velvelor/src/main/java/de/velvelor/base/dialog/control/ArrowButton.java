/*
 * Button whose graphic is a small stylesheet-shaped Region, rotated by the chosen Direction so one
 * arrow shape serves all four directions; the whole bounds take clicks.
 */
package de.velvelor.base.dialog.control;

import javafx.scene.control.Button;
import javafx.scene.layout.Region;

public class ArrowButton extends Button {
    private static final String CSS_ARROW = "arrow-button-arrow";
    private static final String CSS_BUTTON = "arrow-button-button";

    public ArrowButton(final Direction direction) {
        final Region rectangle = new Region();
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the arrow never stretches beyond its
        // preferred size.
        rectangle.setMaxWidth(Double.NEGATIVE_INFINITY);
        rectangle.setMaxHeight(Double.NEGATIVE_INFINITY);
        rectangle.setRotate(direction.rotation);
        rectangle.getStyleClass().add(CSS_ARROW);

        setGraphic(rectangle);

        setPickOnBounds(true);
        getStyleClass().add(CSS_BUTTON);
    }

    public enum Direction {
        /**
         * Degrees of rotation; DOWN is 0, so the unrotated shape is the downward arrow.
         */
        UP(180), DOWN(0), LEFT(90), RIGHT(270);

        final int rotation;

        Direction(final int rotation) {
            this.rotation = rotation;
        }
    }
}
