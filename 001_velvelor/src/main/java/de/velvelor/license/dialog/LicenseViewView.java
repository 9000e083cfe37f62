/*
 * Dialog that shows the current license holder, account and expiration date, with each value label
 * bound to the matching model property. A left-side button opens LicenseEditView. After a new
 * license is accepted, the model reloads and the labels update through their bindings. If the
 * current master account's user name differs from the license's account name, that account is
 * deleted and the user is asked to create a new master account, which becomes the active account
 * when confirmed.
 */
package de.velvelor.license.dialog;

import de.velvelor.account.dialog.AccountEditView2;
import de.velvelor.account.entity.Account;
import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XLabel;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.license.dto.LicenseDto;

import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

public class LicenseViewView extends AbstractStandardView<LicenseViewPM> {
    public LicenseViewView(AbstractView<?> owner) {
        // The model formats the expiration date with the app's long date format.
        super(new LicenseViewPM(ServiceFactory.instance().getLicenseService(), App.instance().getI8nPropertyHolder().getDateFormatLong()), owner);

        setTitle(Labels.LICENSEVIEW_TITLE);
        setSubTitle(Labels.LICENSEVIEW_SUBTITLE);
        setIconStyleId("license-edit-large");

        // Fixed width and not resizable, sized for the four label rows.
        stage.setWidth(520.0);
        stage.setResizable(false);
    }

    @Override
    protected List<Button> createButtons() {
        Button ok = new XButton(Labels.BUTTON_OK);
        // OK is both default and cancel button, so Enter and Escape both close the dialog.
        ok.setDefaultButton(true);
        ok.setCancelButton(true);
        ok.setOnAction(e -> close());
        requestFocusOnShow(ok);

        Button cancel = new XButton(Labels.BUTTON_CANCEL);
        cancel.cancelButtonProperty().setValue(true);
        cancel.setOnAction(e -> close());

        return XCollectionUtils.createList(ok);
    }

    @Override
    protected Node createContent() {
        GridPane content = new GridPane();

        Label firstNameLabel = new XLabel(Labels.LICENSEVIEW_FIRST_NAME);
        firstNameLabel.getStyleClass().add("dialog-label");
        // Column 0 holds the captions and column 1 the values. Rows 0–3 are first name, last name,
        // account and expiration date.
        content.add(firstNameLabel, 0, 0);

        Label firstName = new Label();
        // A one-way binding, so a later initializeModel refresh appears without rebuilding the
        // content.
        firstName.textProperty().bind(pm.firstNameProperty());
        firstName.getStyleClass().add("dialog-widget");
        content.add(firstName, 1, 0);
        GridPane.setHgrow(firstName, Priority.ALWAYS);

        Label lastNameLabel = new XLabel(Labels.LICENSEVIEW_LAST_NAME);
        lastNameLabel.getStyleClass().add("dialog-label");
        content.add(lastNameLabel, 0, 1);

        Label lastName = new Label();
        lastName.textProperty().bind(pm.lastNameProperty());
        lastName.getStyleClass().add("dialog-widget");
        content.add(lastName, 1, 1);
        GridPane.setHgrow(lastName, Priority.ALWAYS);

        Label accountNameLabel = new XLabel(Labels.LICENSEVIEW_ACCOUNT);
        accountNameLabel.getStyleClass().add("dialog-label");
        content.add(accountNameLabel, 0, 2);

        Label accountName = new Label();
        accountName.textProperty().bind(pm.accountNameProperty());
        accountName.getStyleClass().add("dialog-widget");
        content.add(accountName, 1, 2);
        GridPane.setHgrow(accountName, Priority.ALWAYS);

        Label expDateLabel = new XLabel(Labels.LICENSEVIEW_EXPIRE_DATE);
        expDateLabel.getStyleClass().add("dialog-label");
        content.add(expDateLabel, 0, 3);

        Label expDate = new Label();
        expDate.textProperty().bind(pm.expirationDateProperty());
        expDate.getStyleClass().add("dialog-widget");
        content.add(expDate, 1, 3);
        GridPane.setHgrow(expDate, Priority.ALWAYS);

        return content;
    }

    @Override
    protected List<Button> createLeftButtons() {
        Button newLicense = new XButton(Labels.LICENSEVIEW_BUTTON_ENTER_NEW);
        newLicense.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                enterNewLicense();
            }
        });

        return XCollectionUtils.createList(newLicense);
    }

    /**
     * Nothing changes when the edit dialog returns null, meaning it was cancelled or no valid
     * license was saved.
     */
    private void enterNewLicense() {
        LicenseEditView v = new LicenseEditView(App.instance().getMainView());
        LicenseDto newLicense = v.showAndGetResult();

        if (newLicense != null) {
            // Reloads the model so the bound labels show the new license at once.
            pm.initializeModel();

            // With no master account, the block below is skipped and no account is created.
            Account currentMasterAccount = ServiceFactory.instance().getAccountService().getMasterAccount();

            // note: when the current master account matches the new license id we don't need to create a new account
            if (currentMasterAccount != null && !currentMasterAccount.getUser().equalsIgnoreCase(newLicense.getAccountName())) {
                // delete current master account which doesn't match the current license
                ServiceFactory.instance().getAccountService().delete(currentMasterAccount.getId());

                // create a new master account and make it the active one
                Account account = new Account();
                // The new account is preset with the license's account name and marked as master
                // before the user completes it.
                account.setUser(newLicense.getAccountName());
                account.setMaster(true);
                AccountEditView2 accountEditView = new AccountEditView2(account, this);
                Account newMasterAccount = accountEditView.showAndGetResult();
                // If the account dialog is cancelled, the active account is left unchanged, while
                // the earlier master account has already been deleted above.
                if (newMasterAccount != null) {
                    App.instance().getActiveAccountHolder().setActiveAccount(newMasterAccount);
                }
            }
        }
    }
}
