/*
 * Modal dialog for creating or editing a Google account with user name and password. It builds an
 * AccountEditPm and initializes it from an Account or an ID, then sets title, icon and save label
 * by mode before the controls are created. Pressing save validates through the pm. A successful
 * check, or a completed second-factor step, saves the account and closes the dialog.
 * showAndGetResult returns the saved account, or null when the dialog was cancelled or closed
 * without saving.
 */
package de.velvelor.account.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XCheckBox;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.google.exception.SecondFactorRequiredException;
import de.velvelor.google.service.IGoogleTaskService;

import java.util.Arrays;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class AccountEditView extends AbstractStandardView<AccountEditPm> {
    // region Static members
    private static final IGoogleTaskService GOOGLE_TASK_SERVICE = ServiceFactory.instance()
            .createGoogleTaskService();
    private static final double PREF_WIDGET_COLUMN_WIDTH = 300.0;

    private static AccountEditPm createPm() {
        AccountEditPm pm = new AccountEditPm();
        pm.setGoogleTaskService(GOOGLE_TASK_SERVICE);
        pm.setAccountService(ServiceFactory.instance().getAccountService());
        return pm;
    }

    // endregion

    // region Members
    private CheckBox confirmCheckbox;
    private Account result;
    /**
     * Chosen in initialize and read when the save button is built, so initialize must run first.
     */
    private String saveButtonLabel;

    // endregion

    // region Constructors
    public AccountEditView(Account account, AbstractView<?> owner) {
        super(createPm(), owner);
        this.pm.initialize(account);
        initialize();
    }

    public AccountEditView(Long accountId, AbstractView<?> owner) {
        super(createPm(), owner);
        this.pm.initialize(accountId);
        initialize();
    }

    // endregion

    // region Methods
    public Account showAndGetResult() {
        // Blocks until the dialog closes; result is set only by saveAccount.
        showAndWait();
        return result;
    }

    // endregion

    // region Implementation of abstract methods
    @Override
    protected List<Button> createButtons() {
        Button save = new Button(saveButtonLabel);
        // Disabled while the pm's binding is false, that is with a missing user or password, or,
        // for a new account, with the confirmation unticked.
        save.disableProperty().bind(pm.saveButtonEnabledProperty().not());
        save.setDefaultButton(true);
        save.setOnAction(e -> saveAccount());

        Button cancel = new XButton(Labels.BUTTON_CANCEL);
        // As the cancel button it also responds to Escape and closes without saving, leaving
        // result null.
        cancel.setCancelButton(true);
        cancel.setOnAction(e -> close());
        return Arrays.asList(save, cancel);
    }

    @Override
    protected Node createContent() {
        GridPane content = new GridPane();

        // Email
        Label user = new XLabel(Labels.ACCOUNTLISTVIEW_GOOGLE_EMAIL);
        user.getStyleClass().add("dialog-label");
        content.add(user, 0, 0);
        Node userField = null;
        // Editable only for new non-master accounts. Otherwise a static label shows the name and
        // does not follow later changes to the property.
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

        // Password
        Label passwd = new XLabel(Labels.ACCOUNTLISTVIEW_GOOGLE_PASSWORD);
        passwd.getStyleClass().add("dialog-label");
        content.add(passwd, 0, 1);
        PasswordField passwdField = new PasswordField();
        Bindings.bindBidirectional(passwdField.textProperty(), pm.passwordProperty());
        passwdField.getStyleClass().add("dialog-widget");
        passwdField.setPrefWidth(PREF_WIDGET_COLUMN_WIDTH);
        content.add(passwdField, 1, 1);
        GridPane.setHgrow(passwdField, Priority.ALWAYS);

        // Confirm
        if (pm.isCreateMode()) {
            // Shown only for new accounts and bound to grandAccess, which the save binding
            // requires in create mode. It spans both grid columns in the third row.
            confirmCheckbox = new XCheckBox(Labels.ACCOUNTLISTVIEW_GRAND_ACCESS);
            confirmCheckbox.selectedProperty().bindBidirectional(pm.grandAccessProperty());
            content.add(confirmCheckbox, 0, 2, 2, 1);
        }

        return content;
    }

    // endregion

    // region Private methods
    private void initialize() {
        if (pm.isCreateMode()) {
            // A new account whose master flag is already true gets the master title.
            if (pm.masterProperty().get()) {
                setTitle(Labels.ACCOUNTEDITVIEW_NEW_MASTER_TITLE);
            }
            else {
                setTitle(Labels.ACCOUNTEDITVIEW_NEW_TITLE);
            }
            setIconStyleId("account-new-large");
            saveButtonLabel = Labels.BUTTON_CREATE.getString();
        }
        else {
            setTitle(Labels.ACCOUNTEDITVIEW_EDIT_TITLE);
            setIconStyleId("account-edit-large");
            saveButtonLabel = Labels.BUTTON_SAVE.getString();
        }
        setSubTitle(Labels.ACCOUNTEDITVIEW_SUBTITLE);
    }

    private void saveAccount() {
        try {
            // When validation fails, result stays null and the dialog stays open showing the pm's
            // error message.
            if (pm.validate()) {
                result = pm.save();
            }
            if (result != null) {
                close();
            }
        }
        catch (SecondFactorRequiredException e) {
            // The dialog closes after the second-factor step either way; if that step fails,
            // nothing is saved and result remains null.
            if (new SecondFactorView(GOOGLE_TASK_SERVICE, this).showAndGetResult()) {
                // Second factor authentication was successful
                result = pm.save();
            }
            close();
        }
    }
    // endregion
}
