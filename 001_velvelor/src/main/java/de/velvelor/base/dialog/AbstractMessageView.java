/*
 * Non-resizable, fixed-width dialog whose only content is one wrapping label, filled from a
 * resource (with optional format arguments) or from plain text. Every constructor opens it in a
 * new Stage owned by a window, taken from the owner view's or section's scene when one of those is
 * passed.
 */
package de.velvelor.base.dialog;

import de.velvelor.base.i18n.AbstractResource;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

public abstract class AbstractMessageView<PM extends AbstractDialogPm> extends AbstractStandardView<PM> {

    private static final double DIALOG_WIDTH = 600D;

    private static final int SAFETY_PADDING = 2;

    protected final Label label = new Label();

    public AbstractMessageView(PM pm, AbstractView<?> owner) {
        this(pm, owner.getStage().getScene().getWindow());
    }

    public AbstractMessageView(PM pm, AbstractViewSection<?> owner) {
        this(pm, owner.getSection().getScene().getWindow());
    }

    public AbstractMessageView(PM pm, Window owner) {
        super(pm, owner, new Stage());
        stage.resizableProperty().setValue(false);
        stage.setWidth(DIALOG_WIDTH);
    }

    public void setMessage(AbstractResource message) {
        label.setText(message.getString());
    }

    public void setMessage(AbstractResource message, Object...args) {
        label.setText(message.getString(args));
    }

    public void setMessageAsString(String message) {
        label.setText(message);
    }

    @Override
    protected Node createContent() {
        label.setWrapText(true);
        // With the 600 width this limits the label to 600 - 20 - 2 = 578 so that wrapped text fits
        // inside the dialog.
        label.setMaxWidth(stage.getWidth() - 20.0 - SAFETY_PADDING);
        return label;
    }
}
