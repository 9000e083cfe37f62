/*
 * Holds the state behind the account list dialog: the master account in a one-element observable
 * list, the additional accounts in a second list, and the current selection. initialize loads both
 * lists from the account service and must run after both setters have been called. Delete and edit
 * go through the selection and the service, then patch the observable lists in place so bound list
 * views update without a reload.
 */
package de.velvelor.account.dialog;

import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.util.XCollectionUtils;

import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class AccountListPm extends AbstractDialogPm {

    private IAccountService accountService;
    private ActiveAccountHolder activeAccountHolder;
    private final ObservableList<Account> additionalAccounts = FXCollections.observableArrayList();
    /**
     * Kept as a list rather than a single property so a ListView can bind to it directly;
     * getMasterAccount reads element 0, or null while empty.
     */
    private final ObservableList<Account> masterAccount = FXCollections.observableArrayList();
    private final SimpleObjectProperty<Account> selectedAccount = new SimpleObjectProperty<Account>();

    public ObservableList<Account> additionalAccountsProperty() {
        return additionalAccounts;
    }

    public void deleteSelectedAccount() {
        if (!hasSelecetedAccount() || getSelectedAccount().isMaster()) {
            return;
        }
        Long selectedAccountId = getSelectedAccount().getId();
        // The position is looked up by id before the service call, and the service delete runs
        // before the local removal, so if the service throws, the list still shows the account.
        int idx = XCollectionUtils.findElementIndex(additionalAccounts, "id", selectedAccountId);
        accountService.delete(selectedAccountId);
        additionalAccounts.remove(idx);

        // If the deleted account was the active one, the master becomes active instead; the master
        // itself can never be deleted here because of the guard above.
        if (selectedAccountId.equals(activeAccountHolder.getActiveAccountId())) {
            activeAccountHolder.setActiveAccount(getMasterAccount());
        }

        selectedAccount.setValue(null);
    }

    public Account getMasterAccount() {
        if (masterAccount.size() > 0) {
            return masterAccount.get(0);
        } else {
            return null;
        }
    }

    public Account getSelectedAccount() {
        return selectedAccount.getValue();
    }

    public boolean hasSelecetedAccount() {
        return selectedAccount.getValue() != null;
    }

    public void initialize() {
        Accounts accounts = accountService.getAccounts();
        masterAccountProperty().add(accounts.getMasterAccount());
        if (XCollectionUtils.isNotEmpty(accounts.getAdditionalAccounts())) {
            additionalAccountsProperty().addAll(accounts.getAdditionalAccounts());
        }
    }

    public ObservableList<Account> masterAccountProperty() {
        return masterAccount;
    }

    public SimpleObjectProperty<Account> selectedAccountProperty() {
        return selectedAccount;
    }

    public void setAccountService(IAccountService accountService) {
        this.accountService = accountService;
    }

    public void setActiveAccountHolder(ActiveAccountHolder activeAccountHolder) {
        this.activeAccountHolder = activeAccountHolder;
    }

    public void updateList(Account account) {
        assert account != null;
        assert account.getId() != null;

        if (account.isMaster()) {
            // setAll replaces the single master entry rather than adding a second one.
            masterAccount.setAll(account);
        } else {
            // Replacing the element at the matching id's position, instead of changing the old
            // object, makes the observable list fire a change so that row redraws.
            int idx = XCollectionUtils.findElementIndex(additionalAccounts, "id", account.getId());
            additionalAccounts.set(idx, account);
        }
    }
}
