/*
 * Presentation model for the account dialog variant that asks only for the user name. It checks
 * that a new account name is not taken and stores the Account; authorization happens in the view
 * through a separate dialog. As with AccountEditPm, the account service must be set and initialize
 * called before the other methods, because they read the account field.
 */
package de.velvelor.account.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XStringUtils;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class AccountEditPm2 extends AbstractDialogPm {
    private Account account;
    private IAccountService accountService;

    private final SimpleBooleanProperty master = new SimpleBooleanProperty(false);
    private final SimpleObjectProperty<String> user = new SimpleObjectProperty<>();

    public BooleanBinding authenticateButtonEnabledProperty() {
        // Only the user name is required before the authorize button is enabled.
        return XBindings.isNotEmpty(user);
    }

    public Account getAccount() {
        return account;
    }

    public void initialize(Account account) {
        // A null argument yields a new Account with a null ID, which makes isCreateMode true.
        this.account = account != null ? account : new Account();
        user.setValue(this.account.getUser());
        master.setValue(this.account.isMaster());
    }

    public void initialize(Long accountId) {
        assert accountId != null;
        Account account = accountService.getAccountById(accountId);
        if (account == null) {
            throw new IllegalArgumentException("Can't find account for id '" + accountId + "'");
        }
        initialize(account);
    }

    public boolean isCreateMode() {
        return account.getId() == null;
    }

    public boolean isUserEdidable() {
        return !master.getValue() && account.getId() == null;
    }

    public ReadOnlyBooleanProperty masterProperty() {
        return master;
    }

    /**
     * Only the user name is copied back. The Account is created when it has no ID yet and updated
     * otherwise.
     */
    public Account save() {
        account.setUser(user.getValue());
        if (account.getId() == null) {
            accountService.create(account);
        }
        else {
            accountService.update(account);
        }
        return account;
    }

    public void setAccountService(IAccountService accountService) {
        this.accountService = accountService;
    }

    public SimpleObjectProperty<String> userProperty() {
        return user;
    }

    /**
     * Works locally: for new non-master accounts only, it checks for an existing account with the
     * same name, ignoring case. It then publishes the error, or clears the previous message when
     * there is none.
     */
    public boolean validate() {
        String msgs = null;
        String user = this.user.getValue();

        if (isCreateMode() && !master.get() && accountService.getAccountByUserIgnoreCase(user) != null) {
            msgs = errors.append(msgs, Messages.ACCOUNTEDITPM_VALIDATION_ACCOUNT_ALLREADY_EXISTS, user);
        }
        errors.messageProperty().setValue(msgs);
        return XStringUtils.isEmpty(msgs);
    }
}
