/*
 * Holds one master account and a list of additional accounts. The constructor builds a combined
 * list once, with the master first and the additional accounts after it, and isEmpty checks that
 * list. The no-arg constructor sets nothing, so all three getters return null.
 */
package de.velvelor.account.dto;

import de.velvelor.account.entity.Account;
import de.velvelor.base.util.XCollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class Accounts {
    private List<Account> additionalAccounts;
    private List<Account> allAccounts;
    private Account masterAccount;

    public Accounts() {};

    public Accounts(Account masterAccount, List<Account> additionalAccounts) {
        this.additionalAccounts = additionalAccounts;
        this.masterAccount = masterAccount;
        // The combined list is filled only here. Example: master M with additional [A, B] gives
        // [M, A, B], and a null master with [A, B] gives [A, B].
        allAccounts = new ArrayList<Account>();
        if (masterAccount != null) {
            allAccounts.add(masterAccount);
        }
        if (XCollectionUtils.isNotEmpty(additionalAccounts)) {
            allAccounts.addAll(additionalAccounts);
        }
    }

    public List<Account> getAdditionalAccounts() {
        return additionalAccounts;
    }

    public List<Account> getAllAccounts() {
        return allAccounts;
    }

    public Account getMasterAccount() {
        return masterAccount;
    }

    public boolean isEmpty() {
        return XCollectionUtils.isEmpty(allAccounts);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Accounts[");
        s.append("master=");
        s.append(masterAccount);
        s.append(", additional accounts=");
        s.append(additionalAccounts);
        s.append("]");
        return s.toString();
    }
}
