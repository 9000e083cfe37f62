/*
 * Manages accounts through the DAO and keeps each account's local task lists and stored OAuth
 * credential in step with it. Creation allows only one master account, persists the account and
 * then sets up its standard task lists. Deletion removes the task lists first, then the account
 * row, then the credential keyed by user name. Listeners are called on the caller's thread after
 * the DAO write, with (null, new) for create, (old, new) for update and (old, null) for delete.
 */
package de.velvelor.account.service.impl;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.DataStore;

import de.velvelor.account.dao.AccountDao;
import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountChangeListener;
import de.velvelor.account.service.IAccountService;
import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountService implements IAccountService {
    /**
     * A HashSet, so registering the same listener object twice keeps one entry, and the order
     * listeners are called in is not defined.
     */
    private final Set<IAccountChangeListener> changeListeners = new HashSet<IAccountChangeListener>();
    private final DataStore<StoredCredential> ds;
    private final ILocalTaskListService localTaskListService;
    private final AccountDao accountDao;

    public AccountService(AccountDao accountDao, ILocalTaskListService localTaskListService,
        DataStore<StoredCredential> ds) {
        assert accountDao != null;
        assert localTaskListService != null;
        assert ds != null;
        this.accountDao = accountDao;
        this.localTaskListService = localTaskListService;
        this.ds = ds;
    }

    @Override
    public void addAccountChangeListener(IAccountChangeListener l) {
        changeListeners.add(l);
    }

    @Override
    public Set<Long> cleanAccount(Long id) {
        assert id != null;
        Set<Long> removedListIds = new HashSet<Long>();
        List<LocalTaskList> lists = localTaskListService.getListsByAccount(id, null);
        if (XCollectionUtils.isNotEmpty(lists)) {
            for (LocalTaskList l : lists) {
                if (!l.getType().isVirtual()) {
                    // remove all tasks of this list
                    if (localTaskListService.deleteList(l.getId(), true)) {
                        removedListIds.add(l.getId());
                    }
                }
            }
        }
        return removedListIds;
    }

    @Override
    public void create(Account account) {
        assert account != null;
        // accountDao.create must fill in the id, because the task-list setup below reads it right
        // after the insert.
        assert account.getId() == null;

        // The existing master is checked before anything is written, so a second master throws
        // with no row, task list or notification created.
        if (account.isMaster()) {
            Account currentMaster = getMasterAccount();
            if (currentMaster != null) {
                // there must be only one master account
                throw new IllegalStateException("There is allready a master account named '" + currentMaster.getUser()
                    + "'.");
            }
        }

        accountDao.create(account);
        localTaskListService.createStandardTaskListsForAccount(account.getId());
        notifyChangeListeners(null, account);
    }

    @Override
    public void delete(Long id) {
        assert id != null;
        // remove all task lists of the account
        List<LocalTaskList> taskLists = localTaskListService.getListsByAccount(id, null);
        if (XCollectionUtils.isNotEmpty(taskLists)) {
            for (LocalTaskList l : taskLists) {
                localTaskListService.deleteList(l.getId(), true);
            }
        }
        // The account is loaded before the DAO delete because its user name is needed afterwards
        // for the credential store, and it is passed to listeners as the old value.
        Account account = getAccountById(id);
        // remove the account itself
        accountDao.delete(id);

        // If removing the credential fails, the unchecked exception is thrown after the account
        // and its lists are already gone, and listeners are not notified.
        try {
            // remove the credentials
            ds.delete(account.getUser());
        } catch (IOException e) {
            throw new RuntimeException("Error removing user '" + account.getUser() + "'from credential store", e);
        }
        notifyChangeListeners(account, null);
    }

    @Override
    public Account getAccountById(Long id) {
        assert id != null;
        return accountDao.getById(id);
    }

    @Override
    public Account getAccountByUserIgnoreCase(String user) {
        assert user != null;
        return accountDao.getByUser(user);
    }

    @Override
    public List<Long> getAccountIds() {
        return accountDao.findAccountIds();
    }

    @Override
    public Accounts getAccounts() {
        // If several stored accounts are flagged master, the last one in findAll order wins. The
        // earlier ones are dropped from both the master slot and the additional list.
        List<Account> additionalAccounts = new ArrayList<Account>();
        Account masterAccount = null;
        List<Account> accounts = accountDao.findAll();
        for (Account account : accounts) {
            if (account.isMaster()) {
                masterAccount = account;
            } else {
                additionalAccounts.add(account);
            }
        }
        return new Accounts(masterAccount, additionalAccounts);
    }

    @Override
    public Account getMasterAccount() {
        return accountDao.getMasterAccount();
    }

    @Override
    public void storeLastModifiedMap(Map<Long, Date> lastModifiedData) {
        assert lastModifiedData != null;
        // Ids with no stored account are skipped. Only accounts whose date differs are written,
        // and each write goes through update, so listeners fire once per changed account.
        for (Map.Entry<Long, Date> entry : lastModifiedData.entrySet()) {
            Account account = getAccountById(entry.getKey());
            if (account != null) {
                if (CompareUtils.notEquals(account.getLastModified(), entry.getValue())) {
                    account.setLastModified(entry.getValue());
                    update(account);
                }
            }

        }
    }

    @Override
    public void update(Account account) {
        assert account.getId() != null;
        // The stored state is read before the write so listeners receive the previous version as
        // oldValue.
        Account original = getAccountById(account.getId());
        accountDao.update(account);
        notifyChangeListeners(original, account);
    }

    private void notifyChangeListeners(Account oldValue, Account newValue) {
        for (IAccountChangeListener l : changeListeners) {
            l.changed(oldValue, newValue);
        }
    }
}
