package de.velvelor.account.service;

import de.velvelor.account.entity.Account;

/**
 * The account service calls this after each create, update or delete is written; an update passes
 * both values.
 */
public interface IAccountChangeListener {

    /**
     * is called on create, delete or update. A oldValue of null means a create operation while a newValue of null means
     * a delete operation.
     *
     * @param oldValue the changed account in old state
     * @param newValue the changed account in the new state
     */
    void changed(Account oldValue, Account newValue);
}
