/*
 * Holds the account menu's state: the current Accounts and the text shown as the menu title. The
 * title follows the active account holder. The account list reloads from the account service when
 * a change notification carries a null old or new value. MenuSection binds to both properties and
 * calls selectAccount from its menu items.
 */
package de.velvelor.application.dialog;

import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;

import javafx.application.Platform;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;

public class MenuSectionPm extends AbstractDialogPm 
{
	/**
	 * MenuSection fills these dependencies. The constructor registers listeners on the holder and
	 * the service right away, so both must be set before it runs.
	 */
	public static class Config 
	{
		IAccountService accountService;
		ActiveAccountHolder activeAccountHolder;
		I18nPropertyHolder i8nPropertyHolder;		
	}
	private final ObjectProperty<Accounts> accounts = new SimpleObjectProperty<>();
	private final Config cfg;
	/**
	 * Starts with the "no active account selected" label until the holder reports a change.
	 */
	private final StringProperty selectedAccountName = new SimpleStringProperty(Labels.MENU_ACCOUNT_NO_ACTIVE_ACCOUNT_SELECTED.getString());
	
	public MenuSectionPm(Config cfg) 
	{
		assert cfg != null;
		this.cfg = cfg;
		cfg.activeAccountHolder.activeAccountProperty().addListener((ChangeListener<Account>) (observable, oldValue, newValue) -> {
			refreshSelectedAccountName();
		});
		cfg.accountService.addAccountChangeListener((oldValue, newValue) -> {
			// Service notifications are moved onto the JavaFX application thread before touching
			// properties the menu is bound to. Only notifications where one side is null trigger a
			// reload.
			Platform.runLater(() -> {
				if ((oldValue == null) || (newValue == null)) {
					refreshAccounts();
				}
			});
		});
	}

	public ObjectExpression<Accounts> accountsProperty() 
	{
		return accounts;
	}
	
	public void initializeAccountList(Accounts accounts)
	{
		this.accounts.set(accounts);
		// An empty list changes the title to "no account available", and a non-empty list leaves
		// the title as it is.
		if (accounts.isEmpty()) {
			selectedAccountName.set(Labels.MENU_ACCOUNT_NO_ACCOUNT_AVAILABLE.getString());
		}
	}

	public void selectAccount(Account account)
	{
		assert account != null;
		// Choosing the active account again does nothing. Otherwise the account is fetched by id
		// from the service, so the holder receives the service's object rather than the one
		// captured by the menu item.
		if (!account.equals(cfg.activeAccountHolder.getActiveAccount())) {
			cfg.activeAccountHolder.setActiveAccount(cfg.accountService.getAccountById(account.getId()));
		}
	}
	
	public ReadOnlyStringProperty selectedAccountNameProperty()
	{
		return selectedAccountName;
	}
	
	private void refreshAccounts()
	{
		initializeAccountList(cfg.accountService.getAccounts());		
	}
	
	private void refreshSelectedAccountName()
	{
		Account activeAccount = cfg.activeAccountHolder.getActiveAccount();
		if (activeAccount != null) {
			selectedAccountName.set(activeAccount.getUser());			
		}
		else {
			selectedAccountName.set(Labels.MENU_ACCOUNT_NO_ACTIVE_ACCOUNT_SELECTED.getString());
		}
	}
}
