/*
 * Dialog variant that asks only for the Google e-mail and confirms access through a separate
 * AuthorizationView instead of a password. The authorize button runs the pm's local validation and
 * opens the authorization dialog for the entered user. It saves and closes only when authorization
 * succeeds; otherwise the dialog stays open with an error. showAndGetResult returns the saved
 * Account, or null if the dialog was cancelled.
 */
package de.velvelor.account.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.google.dialog.AuthorizationView;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class AccountEditView2 extends AbstractStandardView<AccountEditPm2> {
    // region Static members
    private static AccountEditPm2 createPm() {
        AccountEditPm2 pm = new AccountEditPm2();
        pm.setAccountService(ServiceFactory.instance().getAccountService());
        return pm;
    }

    // endregion

    // region Members
    private Account result = null;

    // endregion

    // region Constructors
    public AccountEditView2(Account account, AbstractView<?> owner) {
        super(createPm(), owner);
        this.pm.initialize(account);
        initialize();
    }

    public AccountEditView2(Long accountId, AbstractView<?> owner) {
        super(createPm(), owner);
        this.pm.initialize(accountId);
        initialize();
    }

    // endregion

    // region Methods
    public Account showAndGetResult() {
        showAndWait();
        return result;
    }

    // endregion

    // region Implementation of abstract methods
    @Override
    protected List<Button> createButtons() {
        Button authorize = new XButton(Labels.ACCOUNTEDITVIEW_BUTTON_AUTHORIZE);
        // Enabled as soon as a user name is entered.
        authorize.disableProperty().bind(pm.authenticateButtonEnabledProperty().not());
        authorize.setDefaultButton(true);
        authorize.setOnAction(e -> {
            // A duplicate name stops here, before any authorization dialog is opened.
            if (pm.validate()) {
                // Start authorization process
                boolean isAuthorized = new AuthorizationView(pm.userProperty().get(), this)
                        .showAndGetResult();
                if (isAuthorized) {
                    // Saving happens only after a successful authorization, so a declined or
                    // failed authorization leaves nothing stored.
                    result = pm.save();
                    close();
                }
                else {
                    // Sets the pm's error text and keeps the dialog open so the user can retry or
                    // cancel.
                    pm.errors.set(Messages.ACCOUNTEDITPM_ACCOUNT_NOT_AUTHORIZED);
                }
            }
        });

        Button cancel = new XButton(Labels.BUTTON_CANCEL);
        cancel.setCancelButton(true);
        cancel.setOnAction(e -> close());
        return Arrays.asList(authorize, cancel);
    }

    @Override
    protected Node createContent() {
        GridPane content = new GridPane();

        // Email
        Label user = new XLabel(Labels.ACCOUNTLISTVIEW_GOOGLE_EMAIL);
        user.getStyleClass().add("dialog-label");
        content.add(user, 0, 0);
        Node userField = null;
        // Same rule as the password dialog: only new non-master accounts get an editable field,
        // and otherwise the name is shown as a fixed label.
        if (pm.isUserEdidable()) {
            TextField userTextField = new TextField();
            Bindings.bindBidirectional(userTextField.textProperty(), pm.userProperty());
            requestFocusOnShow(userTextField);
            userField = userTextField;
        }
        else {
            Label userLabel = new Label(pm.userProperty().getValue());
            userField = userLabel;
        }
        userField.getStyleClass().add("dialog-widget");
        content.add(userField, 1, 0);
        GridPane.setHgrow(userField, Priority.ALWAYS);

        return content;
    }

    // endregion

    // region Private methods
    private void initialize() {
        if (pm.isCreateMode()) {
            if (pm.masterProperty().get()) {
                setTitle(Labels.ACCOUNTEDITVIEW_NEW_MASTER_TITLE);
            }
            else {
                setTitle(Labels.ACCOUNTEDITVIEW_NEW_TITLE);
            }
            setIconStyleId("account-new-large");
        }
        else {
            setTitle(Labels.ACCOUNTEDITVIEW_EDIT_TITLE);
            setIconStyleId("account-edit-large");
        }
        setSubTitle(Labels.ACCOUNTEDITVIEW_SUBTITLE);
        // The width is fixed here, after the title and subtitle are set.
        stage.setWidth(600.0);
    }
    // endregion
}
