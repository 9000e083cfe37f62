/*
 * Builds the application's menu bar as a JavaFX node. A left bar holds the file, task, task list,
 * sync, view and help menus, and a right bar holds a single account menu. Items open dialogs, call
 * the synchronizer or wrap action models taken from PmFactory, and most disable themselves through
 * bindings on database, account or synchronizer state. The account menu's title and items follow
 * MenuSectionPm, and its items are rebuilt whenever the model's accounts property changes.
 */
package de.velvelor.application.dialog;

import de.velvelor.account.dialog.AccountEditView2;
import de.velvelor.account.dialog.AccountListView;
import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.db.DbManager;
import de.velvelor.base.dialog.AbstractViewSection;
import de.velvelor.base.dialog.HtmlView;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.control.XMenu;
import de.velvelor.base.dialog.control.XMenuItem;
import de.velvelor.base.dialog.menu.MenuItemFactory;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.export.dialog.ExportView;
import de.velvelor.export.dialog.ImportView;
import de.velvelor.license.dialog.LicenseViewView;
import de.velvelor.license.dto.LicenseDto;
import de.velvelor.preference.dialog.SettingsView;
import de.velvelor.print.dialog.PrintJobViewLauncher;
import de.velvelor.synchronization.Synchronizer;
import de.velvelor.task.dialog.TaskActionsPm;
import de.velvelor.task.dialog.TaskMenuItemFactory;
import de.velvelor.tasklist.dialog.TaskListActionsPm;
import de.velvelor.tasklist.dialog.TaskListMenuItemFactory;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.BorderPane;

public class MenuSection extends AbstractViewSection<MenuSectionPm>
{
    /**
     * Main view model shared by the sync menu, the view menu and the reinitialize flow. It is
     * resolved from the factory when the section object is constructed.
     */
    private final MainViewPm mainViewPm = PmFactory.instance().getMainViewPm();

    /**
     * Fills the model's config from the service factory and the App singleton. It is static
     * because it runs as the argument to super(...), before any instance field of this class
     * exists.
     */
    private static MenuSectionPm createPm()
    {
        MenuSectionPm.Config cfg = new MenuSectionPm.Config();
        cfg.accountService = ServiceFactory.instance().getAccountService();
        cfg.activeAccountHolder = App.instance().getActiveAccountHolder();
        cfg.i8nPropertyHolder = App.instance().getI8nPropertyHolder();
        return new MenuSectionPm(cfg);
    }

    public MenuSection()
    {
        super(createPm());
    }

    @Override
    protected Node createSection()
    {
        // Menus are built in this order but shown in the order handed to the bar below. Building
        // the file menu already reads the main view's task list section, so the main view and that
        // section must exist before this runs.
        Menu fileMenu = createMenu(Labels.MENU_FILE, createFileMenuItems());
        Menu synchMenu = createMenu(Labels.MENU_SYNC, createSynchMenuItems());
        Menu view = createMenu(Labels.MENU_VIEW, createViewMenuItems());
        Menu task = createMenu(Labels.MENU_TASK, createTaskMenuItems());
        Menu taskList = createMenu(Labels.MENU_TASKLIST, createTaskListMenuItems());
        Menu help = createMenu(Labels.MENU_HELP, createHelpMenuItems());

        MenuBar menubar1 = new MenuBar();
        menubar1.getMenus().addAll(fileMenu, task, taskList, synchMenu, view, help);

        // The account menu sits in a separate bar so the BorderPane can place it at the right
        // edge, apart from the main menus.
        Menu accountMenu = new Menu();
        // The title is bound, so it changes whenever the model updates the selected account name.
        accountMenu.textProperty().bind(pm.selectedAccountNameProperty());
        accountMenu.getStyleClass().add("menu");
        accountMenu.getItems().setAll(createAccountMenuItems(pm.accountsProperty().get()));
        // Each new Accounts value replaces the whole item list, so the separators and the settings
        // entry are rebuilt along with the accounts.
        pm.accountsProperty().addListener((ChangeListener<Accounts>) (observable, oldValue, newValue) -> {
            accountMenu.getItems().setAll(createAccountMenuItems(newValue));
        });

        MenuBar menubar2 = new MenuBar();
        menubar2.getMenus().addAll(accountMenu);

        BorderPane b = new BorderPane();
        b.getStyleClass().add("menubar-container");
        b.setLeft(menubar1);
        b.setRight(menubar2);
        return b;
    }

    /**
     * The item captures its Account and hands it to the model when chosen. The model ignores the
     * call if that account is already active.
     */
    private MenuItem createAccountMenuItem(Account account)
    {
        assert account != null;
        MenuItem menuItem = new MenuItem(account.getUser());
        menuItem.setOnAction(event -> {
            pm.selectAccount(account);
        });
        return menuItem;
    }

    /**
     * Orders the entries as master account, separator, additional accounts, separator, then
     * settings. Master plus two others gives master, separator, a1, a2, separator, settings. No
     * master and one other gives a1, separator, settings. Null or empty accounts give only
     * settings.
     */
    private List<MenuItem> createAccountMenuItems(Accounts accounts)
    {
        List<MenuItem> items = new ArrayList<>();
        if (accounts != null) {
            if (accounts.getMasterAccount() != null) {
                items.add(createAccountMenuItem(accounts.getMasterAccount()));
            }
            if (XCollectionUtils.isNotEmpty(accounts.getAdditionalAccounts())) {
            	// The separator between the master account and the additional accounts appears
            	// only when both groups are present.
            	if (accounts.getMasterAccount() != null) {
            		items.add(new SeparatorMenuItem());
            	}            
            	for (Account a : accounts.getAdditionalAccounts()) {
                    items.add(createAccountMenuItem(a));
                }
            }
            // This closing separator divides any listed account from the settings entry and is
            // skipped when no account is listed.
            if ((accounts.getMasterAccount() != null) || XCollectionUtils.isNotEmpty(accounts.getAdditionalAccounts())) {
            	items.add(new SeparatorMenuItem());
            }
        }
        MenuItem settings = new XMenuItem(Labels.MENU_ACCOUNT_SETTINGS);
        // Account settings stays disabled until the database reports that it is initialized.
        settings.disableProperty().bind(DbManager.instance().dbInitializdProperty().not());        
        items.add(settings);
        settings.setOnAction(event -> {
        		IAccountService accountService = ServiceFactory.instance().getAccountService();
            // With no master account yet, a new master Account named after the license's account
            // name is opened for editing. Only a non-null result becomes the active account. If a
            // master account exists, the account list dialog opens instead.
            if (accountService.getMasterAccount() == null) {
            	// master account not yet available -> create it
            	LicenseDto license = ServiceFactory.instance().getLicenseService().getLicense();
            	Account account = new Account();
            	account.setUser(license.getAccountName());
            	account.setMaster(true);
            	AccountEditView2 v = new AccountEditView2(account, App.instance().getMainView());
            	Account master = v.showAndGetResult();
            	if (master != null) {
            		App.instance().getActiveAccountHolder().setActiveAccount(master);
            	}
            }
        	else {
        		new AccountListView(App.instance().getMainView()).showAndWait();
        	}
        });
        return items;
    }

    private List<MenuItem> createFileMenuItems()
    {
        MenuItem settings = new XMenuItem(Labels.MENU_FILE_SETTINGS);
        settings.setAccelerator(new KeyCodeCombination(KeyCode.T, KeyCombination.SHORTCUT_DOWN));
        settings.setOnAction(event -> {
            new SettingsView(App.instance().getMainView()).showAndWait();
        });


        MenuItem print = new XMenuItem(Labels.MENU_FILE_PRINT);
        print.setAccelerator(new KeyCodeCombination(KeyCode.P, KeyCombination.SHORTCUT_DOWN));
        print.setOnAction(event -> PrintJobViewLauncher.launch());
        // Print is enabled only while the task list section has a selected task list.
        print.disableProperty().bind(App.instance().getMainView().getTaskListSection().getPM().getTaskListSelection()
                .selectedTaskListProperty().isNull());
       
        MenuItem export = new XMenuItem(Labels.MENU_FILE_EXPORT);
        export.setAccelerator(new KeyCodeCombination(KeyCode.E, KeyCombination.SHORTCUT_DOWN));
        export.setOnAction(event -> {
            new ExportView().show();
        });
        // Export, and import below, are usable only while an account is active.
        export.disableProperty().bind(App.instance().getActiveAccountHolder().activeAccountProperty().isNull());

        MenuItem _import = new XMenuItem(Labels.MENU_FILE_IMPORT);
        _import.setAccelerator(new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN));
        _import.setOnAction(event -> {
            new ImportView().show();
        });
        _import.disableProperty().bind(App.instance().getActiveAccountHolder().activeAccountProperty().isNull());

        MenuItem exit = new XMenuItem(Labels.MENU_FILE_EXIT);
        exit.setAccelerator(new KeyCodeCombination(KeyCode.X, KeyCombination.SHORTCUT_DOWN));
        exit.setOnAction(event -> {
            App.instance().requestShutdown();
        });

        return XCollectionUtils.createList(settings, print, new SeparatorMenuItem(),
                                           export, _import, new SeparatorMenuItem(),
                                           exit);
    }

    /**
     * Builds the help items in the order about, credits, open source info, separator, license.
     * Credits shows the bundled credits.html page in a 640 by 500 view.
     */
    private List<MenuItem> createHelpMenuItems()
    {
        MenuItem license = new XMenuItem(Labels.MENU_HELP_LICENSE);
        license.setOnAction(event -> {
            new LicenseViewView(App.instance().getMainView()).showAndWait();
        });
        MenuItem os = new XMenuItem(Labels.MENU_HELP_OS);
        os.setOnAction(event -> {
            new OpenSourceInfoView().showAndWait();
        });
        MenuItem credits = new XMenuItem(Labels.MENU_HELP_CREDITS);
        credits.setOnAction(event -> {
            new HtmlView(Labels.CREDIT_VIEW_TITLE, "credits.html", 640, 500).showAndWait();
        });
        MenuItem about = new XMenuItem(Labels.MENU_HELP_ABOUT);
        about.setOnAction(event -> {
            new AboutView().showAndWait();
        });
        return XCollectionUtils.createList(about, credits, os, new SeparatorMenuItem(),  license);
    }

    /**
     * Shared builder for the top menus. Mnemonic parsing lets an underscore in the label text mark
     * the keyboard mnemonic.
     */
    private Menu createMenu(Labels label, List<MenuItem> items)
    {
        Menu menu = new XMenu(label);
        menu.getStyleClass().add("menu");
        menu.setMnemonicParsing(true);
        menu.getItems().addAll(items);
        return menu;
    }

    /**
     * Sync menu: sync the active account, sync all, cancel, then reinitialize the active account
     * below a separator.
     */
    private List<MenuItem> createSynchMenuItems()
    {
        ActiveAccountHolder activeAccountHolder = App.instance().getActiveAccountHolder();
        Synchronizer synchronizer = ServiceFactory.instance().getSynchronizer();
        // This item is built directly from the main view's action. Its label is read once here,
        // and its enabled state follows the action. The action's first key combination becomes the
        // accelerator, so the action must define at least one.
        ActionPm synchActiveAct = mainViewPm.getSyncActiveAccountAct();
        MenuItem synchActive = new MenuItem(synchActiveAct.labelProperty().getValue());
        synchActive.setAccelerator(synchActiveAct.getKeyCombinations().get(0));
        synchActive.disableProperty().bind(synchActiveAct.enabledProperty().not());
        synchActive.setOnAction(synchActiveAct.getAction());
        
        MenuItem synchAll = new XMenuItem(Labels.MENU_SYNC_ALL_ACCOUNTS);
        synchAll.setAccelerator(new KeyCodeCombination(KeyCode.A, KeyCombination.SHORTCUT_DOWN));
        // Sync all is blocked while a sync is running or before the database is initialized.
        // Cancel below is the inverse and is enabled only while a sync runs.
        synchAll.disableProperty().bind(
                synchronizer.runningProperty().or(
                DbManager.instance().dbInitializdProperty().not()));
        synchAll.setOnAction(event -> synchronizer.synchronizeAll());

        MenuItem cancel = new XMenuItem(Labels.MENU_SYNC_CANCEL);
        cancel.disableProperty().bind(synchronizer.runningProperty().not());
        cancel.setOnAction(event -> synchronizer.cancelRunningTask());
        
        MenuItem reInit = new XMenuItem(Labels.MENU_SYNC_REINIT);
        // Reinitializing needs an active account and no running sync.
        reInit.disableProperty().bind(activeAccountHolder.activeAccountProperty().isNull().or(synchronizer.runningProperty()));
        reInit.setOnAction(event -> reinitializeActiveAccount());

        return XCollectionUtils.createList(synchActive, synchAll, cancel, new SeparatorMenuItem(), reInit);
    }

    private List<MenuItem> createTaskListMenuItems()
    {
        // Task list and task menu items come from their factories, built over the action models
        // that PmFactory supplies.
        TaskListActionsPm taskListActionsPm = PmFactory.instance().getTaskListActionsPm();
        return new TaskListMenuItemFactory(taskListActionsPm, false).createItems();
    }

    private List<MenuItem> createTaskMenuItems()
    {
        TaskActionsPm taskActionsPm = PmFactory.instance().getTaskActionsPm();
        return new TaskMenuItemFactory(taskActionsPm, false).createItems();
    }

    private List<MenuItem> createViewMenuItems()
    {
        // Builds each view item from an action model. The list is three main view toggles, a
        // separator, then the completed tasks and recycle bin items from the task actions model.
        MenuItemFactory mif = new MenuItemFactory(false);

        MenuItem showNotes = mif.createMenuItem(mainViewPm.getShowOrHideNoteSectionAct());
        MenuItem showTasklistSection = mif.createMenuItem(mainViewPm.getShowOrHideTasklistSectionAct());
        MenuItem maximizeTaskSection = mif.createMenuItem(mainViewPm.getMaximizeOrRestoreTaskSectionAct());
        MenuItem showComplTasks = mif.createMenuItem(PmFactory.instance().getTaskActionsPm().getShowCompletedTasksAct());
        MenuItem showRecycleBin = mif.createMenuItem(PmFactory.instance().getTaskActionsPm().getShowRecycleBinAct());

        return XCollectionUtils.createList(showNotes, showTasklistSection,
                					   	   maximizeTaskSection, new SeparatorMenuItem(), 
                					   	   showComplTasks, showRecycleBin);
    }

    /**
     * Asks for confirmation in a warning dialog 600 wide that names the selected account, and only
     * OK continues. The active account's data is cleaned through the task list section model
     * first, and then a sync of that account is started.
     */
    private void reinitializeActiveAccount()
    {
    	// Show warning dialog
    	OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING, App.instance().getMainView());
    	op.setTitle(Messages.REINIT_ACCOUNT_TITLE);
    	op.setSubTitle(Messages.REINIT_ACCOUNT_SUBTITLE);
    	op.setMessage(Messages.REINIT_ACCOUNT_MESSAGE, pm.selectedAccountNameProperty().get());
    	op.getStage().setWidth(600);
    	OptionPaneView.Selection s = op.showAndGetResult();
    	if (s == OptionPaneView.Selection.OK) {
    		// Clean the active account and synchronize it again
    		mainViewPm.getTaskListSectionPm().cleanActiveAccount();
    		// The id is read from the active account holder after cleaning and passed to the
    		// synchronizer for a fresh sync of that account.
    		Long activeAccountId = App.instance().getActiveAccountHolder().getActiveAccountId();
    		ServiceFactory.instance().getSynchronizer().synchronizeAccount(activeAccountId);
    	}
    }
}
