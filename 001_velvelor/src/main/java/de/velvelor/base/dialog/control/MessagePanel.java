/*
 * Panel showing a wrapped error or info message above a fixed-height spacer. The message type
 * picks the container's style class once; afterwards the panel hides itself while the text is
 * empty and shows itself when text arrives, so callers only set textProperty.
 */
package de.velvelor.base.dialog.control;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.base.util.XStringUtils;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.Label;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class MessagePanel extends VBox {
    private final static int MARGIN_BOTTOM_DEFAULT = 15;
    private final static String ERROR_STYLE_CLASS = "dialog-error-message-panel";
    private final static String INFO_STYLE_CLASS = "dialog-info-message-panel";
    private final Region spacer = new Region();
    private final Label message = new Label();

    public MessagePanel(final MessageType messageType) {
        message.setWrapText(true);

        VBox messageContainer = new VBox(message);
        switch (messageType) {
            case ERROR:
                messageContainer.getStyleClass().add(ERROR_STYLE_CLASS);
                break;
            case INFO:
                messageContainer.getStyleClass().add(INFO_STYLE_CLASS);
                break;
            default:
                // Reached only if MessageType gains a value not handled here.
                Emergency.unexpectedValueInSwitch(messageType);
        }

        getChildren().add(messageContainer);

        getChildren().add(spacer);
        setMarginBottom(MARGIN_BOTTOM_DEFAULT);

        // Runs on each text change: a non-empty message shows the whole panel, spacer included,
        // and an empty one hides it.
        message.textProperty().addListener((ChangeListener<String>) (observable, oldValue, newValue) -> XFXUtils.setVisible(MessagePanel.this, XStringUtils
                .isNotEmpty(newValue)));

        // Starts hidden because the listener fires only on later changes.
        XFXUtils.setVisible(this, false);

    }

    public void setMarginBottom(final int spacerHeight) {
        // Min, max and preferred are set alike so the spacer is exactly this tall, 15 by default.
        spacer.setMinHeight(spacerHeight);
        spacer.setMaxHeight(spacerHeight);
        spacer.setPrefHeight(spacerHeight);
    }

    public StringProperty textProperty() {
        return message.textProperty();
    }

    public enum MessageType {
        ERROR, INFO
    }
}
