package de.velvelor.account.service;

import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IAccountService {

    /**
     * add a change listener. The listener is called in the context that changes the data.
     *
     * @param l the listener to add
     */
    void addAccountChangeListener(IAccountChangeListener l);

    /**
     * Removes the account's non-virtual task lists but keeps the account, and returns the ids of
     * the lists actually deleted.
     */
    Set<Long> cleanAccount(Long id);

    void create(Account account);

    void delete(Long id);

    Account getAccountById(Long id);

    Account getAccountByUserIgnoreCase(String user);

    List<Long> getAccountIds();

    Accounts getAccounts();

    Account getMasterAccount();

    /**
     * Keys are account ids; only accounts whose stored date differs from the given one are
     * updated.
     */
    void storeLastModifiedMap(Map<Long, Date> lastModifiedData);

    void update(Account account);
}
