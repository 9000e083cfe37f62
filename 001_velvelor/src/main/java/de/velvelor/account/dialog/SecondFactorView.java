/*
 * Modal dialog asking for the second-factor code: a password field is bound two ways to the
 * model's code, and OK runs the model's validation before closing. Callers use showAndGetResult to
 * learn whether the code was accepted.
 */
package de.velvelor.account.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.google.service.IGoogleTaskService;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class SecondFactorView extends AbstractStandardView<SecondFactorPm> {

    private final static double PREF_WIDGET_COLUMN_WIDTH = 300;

    /**
     * Stays false unless validation succeeded, so Cancel or closing the window reports failure.
     */
    private boolean result;

    public SecondFactorView(IGoogleTaskService googleTaskService, AbstractView<?> owner) {
        super(new SecondFactorPm(googleTaskService), owner);

        setTitle(Labels.SECONDFACTORVIEW_TITLE);
        setSubTitle(Labels.SECONDFACTORVIEW_SUBTITLE);
        setIconStyleId("account-edit-large");
    }

    public boolean showAndGetResult() {
        // showAndWait blocks until the dialog closes, so result is final when it is read.
        showAndWait();
        return result;
    }

    @Override
    protected List<Button> createButtons() {
        Button save = new XButton(Labels.BUTTON_OK);
        save.setDefaultButton(true);
        save.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // On failed validation the dialog stays open so the user can correct the code and
                // retry.
                if (pm.validate()) {
                    result = true;
                    close();
                }
            }
        });

        Button cancel = new XButton(Labels.BUTTON_CANCEL);
        cancel.setCancelButton(true);
        cancel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                close();
            }
        });

        return Arrays.asList(save, cancel);
    }

    @Override
    protected Node createContent() {
        GridPane content = new GridPane();

        Label codeLabel = new XLabel(Labels.SECONDFACTORVIEW_CODE);
        codeLabel.getStyleClass().add("dialog-label");
        content.add(codeLabel, 0, 0);
        PasswordField codeField = new PasswordField();
        // The bidirectional binding puts every edit of the field into the model, so validate reads
        // the current text without a separate copy step.
        Bindings.bindBidirectional(codeField.textProperty(), pm.secondFactorProperty());
        codeField.getStyleClass().add("dialog-widget");
        codeField.setPrefWidth(PREF_WIDGET_COLUMN_WIDTH);
        content.add(codeField, 1, 0);
        GridPane.setHgrow(codeField, Priority.ALWAYS);

        return content;
    }
}
