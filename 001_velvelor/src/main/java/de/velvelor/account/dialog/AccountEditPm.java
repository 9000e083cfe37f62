/*
 * Presentation model behind AccountEditView. It holds the edited Account and exposes JavaFX
 * properties for user, password, master and the access confirmation. It checks the input against
 * stored accounts and against Google's login, then stores the result through IAccountService.
 * Services are injected by setter, and one of the initialize methods must run before any other
 * method, since isCreateMode, save and validate dereference the account field. The view calls
 * validate first, and calls save only after validate succeeds or after a second-factor step has
 * completed.
 */
package de.velvelor.account.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.error.ErrorUtils;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.google.exception.SecondFactorChallengeTypeNotSupportedException;
import de.velvelor.google.exception.SecondFactorRequiredException;
import de.velvelor.google.service.IGoogleTaskService;

import java.io.IOException;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class AccountEditPm extends AbstractDialogPm {
    private Account account;
    private IAccountService accountService;
    private IGoogleTaskService googleTaskService;

    /**
     * Set only through the confirmation checkbox that the view binds in create mode;
     * saveButtonEnabledProperty requires it to be true for new accounts.
     */
    private final SimpleBooleanProperty grandAccess = new SimpleBooleanProperty();
    private final SimpleBooleanProperty master = new SimpleBooleanProperty(false);
    private final SimpleObjectProperty<String> password = new SimpleObjectProperty<>();
    private final SimpleObjectProperty<String> user = new SimpleObjectProperty<>();

    public SimpleBooleanProperty grandAccessProperty() {
        return grandAccess;
    }

    public void initialize(Account account) {
        // A null argument starts a new, unsaved Account whose null ID puts the model into create
        // mode.
        this.account = account != null ? account : new Account();
        user.setValue(this.account.getUser());
        password.setValue(this.account.getPassword());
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
        // Only a new account that is not the master gets an editable user name; existing accounts
        // and a new master show it read-only.
        return !master.getValue() && account.getId() == null;
    }

    public ReadOnlyBooleanProperty masterProperty() {
        return master;
    }

    public SimpleObjectProperty<String> passwordProperty() {
        return password;
    }

    /**
     * Copies the edited values back into the Account, then inserts when the ID is null and updates
     * otherwise. The same object is returned.
     */
    public Account save() {
        account.setUser(user.getValue());
        account.setPassword(password.getValue());
        if (account.getId() == null) {
            accountService.create(account);
        }
        else {
            accountService.update(account);
        }
        return account;
    }

    public BooleanBinding saveButtonEnabledProperty() {
        // The binding is built once, so whether grandAccess is part of it depends on the create
        // mode at call time. For a new account, user, password and grandAccess must all be set.
        BooleanBinding b = XBindings.isNotEmpty(user).and(XBindings.isNotEmpty(password));
        if (isCreateMode()) {
            return b.and(grandAccess);
        }
        return b;
    }

    public void setAccountService(IAccountService accountService) {
        this.accountService = accountService;
    }

    public void setGoogleTaskService(IGoogleTaskService googleTaskService) {
        this.googleTaskService = googleTaskService;
    }

    public SimpleObjectProperty<String> userProperty() {
        return user;
    }

    public boolean validate() throws SecondFactorRequiredException {
        String msgs = null;
        String user = this.user.getValue();
        String password = this.password.getValue();

        // The duplicate check applies only to new non-master accounts and matches
        // case-insensitively through the account service.
        if (isCreateMode() && !master.get() && accountService.getAccountByUserIgnoreCase(user) != null) {
            msgs = errors.append(msgs, Messages.ACCOUNTEDITPM_VALIDATION_ACCOUNT_ALLREADY_EXISTS, user);
        }
        // Google is contacted only when no duplicate was found, which avoids a network login for
        // input that is already rejected.
        if (XStringUtils.isEmpty(msgs)) {
            try {
                HttpClientFactory.refreshProxy();
                // A false result means wrong credentials. IOExceptions become a readable message
                // and are logged rather than aborting.
                if (!googleTaskService.authenticate(user, password, true)) {
                    msgs = errors.append(msgs, Messages.ACCOUNTEDITPM_VALIDATION_WRONG_CREDENTIALS);
                }
            }
            catch (IOException e) {
                msgs = errors.append(msgs, Messages.getPrettyIoExceptionMessage(e));
                LOG.warn("Error connecting to Google Server.", e);
            }
            catch (SecondFactorRequiredException e) {
                LOG.debug("2 step verification detected.");
                // Rethrown so the view can run the second-factor dialog; no message is set in this
                // case.
                throw e;
            }
            catch (SecondFactorChallengeTypeNotSupportedException e) {
                msgs = errors.append(msgs, Messages.ACCOUNTEDITPM_VALIDATION_UNSUPPORTED_CHALLENGE_TYPE);
                LOG.warn("Unsupported 2 step verification type '" + e.getChallengeType() + "'");
            }
            catch (Error e) {
                // Clears the message and shows the error through ErrorUtils instead, then returns
                // without reaching the final message update.
                errors.messageProperty().setValue(null);
                ErrorUtils.logAndShow(e, Messages.ACCOUNTEDITPM_VALIDATION_GENERAL_ERROR);
                return false; // abort processing :-(
            }
        }
        // On success msgs is null, which clears any message left from an earlier attempt.
        errors.messageProperty().setValue(msgs);
        return XStringUtils.isEmpty(msgs);
    }
}
