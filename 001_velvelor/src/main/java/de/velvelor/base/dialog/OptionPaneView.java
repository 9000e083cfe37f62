/*
 * A modal message dialog with an icon chosen by option type and up to two buttons, OK and Cancel,
 * whose labels and visibility are held in fields. createButtons reads those fields, so the setters
 * only take effect if they are called before the buttons are built. showAndGetResult blocks until
 * the window closes, then returns the selection recorded by the OK handler or by onCancel. It
 * returns null if neither path ran.
 */
package de.velvelor.base.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.i18n.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.stage.Window;

/**
 * A simple dialog to show some information and to take a decision.
 */
public class OptionPaneView extends AbstractMessageView<AbstractDialogPm.VoidPm> {

    /**
     * Default labels come from the shared resources; the setters replace them with resolved
     * strings.
     */
    private String cancelButtonLabel = Labels.BUTTON_CANCEL.getString();
    private String okButtonLabel = Labels.BUTTON_OK.getString();
    
    /* dialog user selection or null */
    private Selection selection;
    
    private boolean showCancelButton = true;
    
    private boolean showOkButton = true;

    public OptionPaneView(OptionType type, AbstractView<?> owner) {
        // No presentation model is used (null); the owner makes the dialog window-modal.
        super(null, owner);
        setIcon(type);
    }
    
    public OptionPaneView(OptionType type, AbstractViewSection<?> owner) {
        super(null, owner);
        setIcon(type);
    }
    
    public OptionPaneView(OptionType type, Window owner) {
        super(null, owner);
        setIcon(type);
    }
    
    public void setCancelButtonLabel(AbstractResource cancelButtonLabel) {
        assert cancelButtonLabel != null;
        this.cancelButtonLabel = cancelButtonLabel.getString();
    }

    public void setOkButtonLabel(AbstractResource okButtonLabel) {
        assert okButtonLabel != null;
        this.okButtonLabel = okButtonLabel.getString();
    }

    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public void setShowOkButton(boolean showOkButton) {
        this.showOkButton = showOkButton;
    }
    
    /**
     * Show the desired dialog and wait for selection.
     * 
     * @return user selection or null
     */
    public Selection showAndGetResult() {
        // showAndWait blocks here, so the selection has already been recorded by a button or
        // cancel path when createResult reads it.
        showAndWait();
        return createResult();
    }

    @Override
    protected List<Button> createButtons() {
        List<Button> buttonList = new ArrayList<>();
        
        if (showOkButton) {
            final Button okButton = new Button(okButtonLabel);
            // As the default button, OK is also fired by the Enter key.
            okButton.setDefaultButton(true);
            // Both steps run in the same handler, so the selection is set before the blocked
            // showAndWait call returns to the caller.
            okButton.setOnAction((event) -> {
                close();
                selection = Selection.OK;
            });
            buttonList.add(okButton);
            
            // Ensure OK-button is focused ...
            requestFocusOnShow(okButton);
        }
        
        if (showCancelButton) {
            final Button cancelButton = new Button(cancelButtonLabel);
            cancelButton.setCancelButton(true);
            cancelButton.setOnAction((event) -> {
                onCancel();
            });
            buttonList.add(cancelButton);
            
            // ... but give focus to cancel button, if no ok button is shown.
            if (!showOkButton ) {
                // With no OK button, focus falls to Cancel instead, so a button still has focus
                // when the dialog opens.
                requestFocusOnShow(cancelButton);
            }
        }
        
        return buttonList;
    }
    
    protected Selection createResult() {
        return selection;
    }
    
    @Override
    protected void onCancel() {
        // The base view also calls onCancel for the window close button and the Escape key, so
        // those paths record CANCEL as well.
        close();
        selection = Selection.CANCEL;
    }
    
    private void setIcon(OptionType type) {
        assert type != null;

        // Maps each of the four option types to an icon style id.
        switch (type) {
            case ERROR:
                setIconStyleId("op_error");
                break;
            case QUESTION:
                setIconStyleId("op_question");
                break;
            case WARNING:
                setIconStyleId("op_warning");
                break;
            case INFO:
                setIconStyleId("op_info");
                break;
        }
    }
    
    public static enum Selection {
        CANCEL, OK;
    }
    
    public static enum OptionType {
        ERROR, INFO, QUESTION, WARNING;
    }

}
