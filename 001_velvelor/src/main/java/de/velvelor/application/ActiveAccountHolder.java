/*
 * Tracks the selected account as JavaFX properties that views can bind to. It also keeps a
 * per-account map of local change times, which decides whether an account needs synchronizing.
 * initialize seeds the map from stored last-modified dates, and markActiveAccountAsDirty stamps
 * the active account with the current time. setActiveAccount copies id, user name and sync date
 * into the properties and recomputes the dirty flag from the map. The map is handed out
 * package-internally so the application can persist it on shutdown.
 */
package de.velvelor.application;

import de.velvelor.account.entity.Account;
import de.velvelor.base.util.XCollectionUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

/**
 * This class should be used for all synchronization dependent actions for the selected account.
 */
public class ActiveAccountHolder {
    private final SimpleObjectProperty<Account> activeAccount = new SimpleObjectProperty<Account>();
    private final SimpleBooleanProperty activeAccountDirty = new SimpleBooleanProperty();
    private final SimpleObjectProperty<Long> activeAccountId = new SimpleObjectProperty<Long>();
    private final SimpleStringProperty activeAccountName = new SimpleStringProperty();
    private final SimpleObjectProperty<Date> activeAccountSyncDate = new SimpleObjectProperty<Date>();

    /**
     * Keyed by account id. An account with no entry counts as having no known change, so
     * isAccountDirty always reports it clean.
     */
    private final Map<Long, Date> lastChangeOnAccount = new HashMap<Long, Date>();

    ActiveAccountHolder() {
    }

    public ReadOnlyBooleanProperty activeAccountDirtyProperty() {
        return activeAccountDirty;
    }

    public ObjectExpression<Long> activeAccountIdProperty() {
        return activeAccountId;
    }

    public ReadOnlyStringProperty activeAccountNameProperty() {
        return activeAccountName;
    }

    public ObjectExpression<Account> activeAccountProperty() {
        return activeAccount;
    }

    public SimpleObjectProperty<Date> activeAccountSyncDateProperty() {
        return activeAccountSyncDate;
    }

    public Account getActiveAccount() {
        return activeAccount.getValue();
    }

    public Long getActiveAccountId() {
        Account account = activeAccount.getValue();
        return account != null ? account.getId() : null;
    }

    /**
     * Entries are added or overwritten, never removed, so calling this again with a shorter list
     * leaves older ids in the map.
     */
    public void initialize(List<Account> accounts) {
        if (XCollectionUtils.isNotEmpty(accounts)) {
            for (Account account : accounts) {
                lastChangeOnAccount.put(account.getId(), account.getLastModified());
            }
        }
    }

    /**
     * Example: a last change at 10:00 with a last sync at 09:00 is dirty, a sync at 11:00 is
     * clean, and no sync at all is dirty. Equal times count as clean because before is strict.
     */
    public boolean isAccountDirty(Account account) {
        Date lastChange = lastChangeOnAccount.get(account.getId());
        if (lastChange != null) {
            // dirty if: account is synced before last change or never synced
            if (account.getLastSynchronized() != null && account.getLastSynchronized().before(lastChange)
                || account.getLastSynchronized() == null) {
                return true;
            }
        }
        return false;
    }

    public boolean isActiveAccountDirty() {
        return activeAccountDirty.get();
    }

    public void markActiveAccountAsDirty() {
        // Keyed by getActiveAccountId, which is null when no account is active. The stored time
        // later makes isAccountDirty true until a sync dated after it.
        lastChangeOnAccount.put(getActiveAccountId(), new Date());
        activeAccountDirty.set(true);
    }

    public void setActiveAccount(Account activeAccount) {
        this.activeAccount.setValue(activeAccount);
        if (activeAccount != null) {
            activeAccountId.set(activeAccount.getId());
            activeAccountName.set(activeAccount.getUser());
            // The flag is recomputed from the map for the newly selected account rather than
            // carried over from the previous one.
            activeAccountDirty.setValue(isAccountDirty(activeAccount));
            activeAccountSyncDate.set(activeAccount.getLastSynchronized());
        } else {
            activeAccountId.set(null);
            activeAccountName.set(null);
            activeAccountDirty.set(false);
            activeAccountSyncDate.set(null);
        }
    }

    Map<Long, Date> getLastChangeOnAccount() {
        return lastChangeOnAccount;
    }
}
