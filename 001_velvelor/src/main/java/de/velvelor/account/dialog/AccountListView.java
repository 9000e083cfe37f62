/*
 * Shows the master account and the additional accounts in two stacked lists and offers create,
 * edit and delete on them. The presentation model is built and loaded before the view, and both
 * lists are bound to its observable lists, so changes made through the model appear at once.
 * Selections in either list feed one shared selected-account property, and a listener on that
 * property keeps at most one list selected. Buttons and key filters both route into the same
 * createAccount, editAccount and deleteAccount methods, which open child dialogs and then hand the
 * results to the model.
 */
package de.velvelor.account.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractStandardView;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.control.XButton;
import de.velvelor.base.dialog.control.XText;

import java.util.Arrays;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.util.Callback;

public class AccountListView extends AbstractStandardView<AccountListPm> {

    private ListView<Account> masterAccountList;

    /**
     * Static because it runs as the argument to super, before the instance exists; the services
     * are wired first so that initialize can load the accounts.
     */
    private static AccountListPm createPm() {
        AccountListPm pm = new AccountListPm();
        pm.setAccountService(ServiceFactory.instance().getAccountService());
        pm.setActiveAccountHolder(App.instance().getActiveAccountHolder());
        pm.initialize();
        return pm;
    }

    public AccountListView(AbstractView<?> owner) {
        super(createPm(), owner);

        setTitle(Labels.ACCOUNTLISTVIEW_TITLE);
        setSubTitle(Labels.ACCOUNTLISTVIEW_SUB_TITLE);
        setIconStyleId("account-overview-large");

        stage.setWidth(640);
        stage.setHeight(500);
    }

    @Override
    protected List<Button> createButtons() {
        // Marked as both default and cancel button, so Enter and Escape each close the dialog.
        Button ok = new Button("OK");
        ok.setDefaultButton(true);
        ok.setCancelButton(true);
        ok.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                AccountListView.this.close();
            }
        });

        return Arrays.asList(ok);
    }

    @Override
    protected Node createContent() {
        Text masterAccountLabel = new XText(Labels.ACCOUNTLISTVIEW_MASTER);

        masterAccountList = new ListView<Account>(pm.masterAccountProperty());
        masterAccountList.setCellFactory(AccountListCell.forListView());
        masterAccountList.getStyleClass().add("no-alternating-row-highlight");
        // Equal min and max height plus Vgrow NEVER fix this list's height, so any extra dialog
        // height goes to the additional list below.
        masterAccountList.setMinHeight(33);
        masterAccountList.setMaxHeight(33);
        VBox.setVgrow(masterAccountList, Priority.NEVER);

        Text additionalAccountsLabal = new XText(Labels.ACCOUNTLISTVIEW_ADDITIONAL);
        VBox.setMargin(additionalAccountsLabal, new Insets(10d, 0, 0, 0));

        ListView<Account> additionalAccountList = new ListView<Account>(pm.additionalAccountsProperty());
        additionalAccountList.setCellFactory(AccountListCell.forListView());
        additionalAccountList.getStyleClass().add("no-alternating-row-highlight");

        VBox content = new VBox();
        content.getChildren().addAll(masterAccountLabel, masterAccountList, additionalAccountsLabal, additionalAccountList);
        bindSelectionModelBidirectional(masterAccountList, additionalAccountList);
        registerKeys(content, masterAccountList, additionalAccountList);

        return content;
    }

    @Override
    protected List<Button> createLeftButtons() {
        Button create = new XButton(Labels.BUTTON_CREATE);
        create.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                createAccount();
            }

        });

        Button edit = new XButton(Labels.BUTTON_EDIT);
        // Edit needs a selection in either list.
        edit.disableProperty().bind(pm.selectedAccountProperty().isNull());
        edit.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent arg0) {
                editAccount();
            }
        });

        Button delete = new XButton(Labels.BUTTON_DELETE);
        // Disabled when nothing is selected or when the selection sits in the master list, so the
        // master can't be deleted from this button; the model also ignores master deletes. Reads
        // the masterAccountList field that createContent assigns.
        delete.disableProperty().bind(pm.selectedAccountProperty().isNull().or(masterAccountList.getSelectionModel().selectedItemProperty().isNotNull()));
        delete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                deleteAccount();
            }
        });

        return Arrays.asList(create, edit, delete);
    }

    /**
     * Keeps the two list selections and the model's selected account in step. A selection in
     * either list is copied to the model; the model listener then selects the account in the
     * matching list and clears the other one. Example: with the master selected, picking
     * additional account A sets the model to A, which clears the master list and selects A in the
     * additional list.
     */
    private void bindSelectionModelBidirectional(final ListView<Account> masterAccountList, final ListView<Account> addAccountList) {
        final ChangeListener<Account> masterAccountListCL = new ChangeListener<Account>() {
            @Override
            public void changed(ObservableValue<? extends Account> observable, Account oldValue, Account newValue) {
                // Focus follows the list whose selection changed, so the key filters of that list
                // receive the next Enter or Delete.
                masterAccountList.requestFocus();
                pm.selectedAccountProperty().setValue(newValue);
            }
        };
        final ChangeListener<Account> addAccountListCL = new ChangeListener<Account>() {
            @Override
            public void changed(ObservableValue<? extends Account> observable, Account oldValue, Account newValue) {
                addAccountList.requestFocus();
                pm.selectedAccountProperty().setValue(newValue);
            }
        };

        masterAccountList.getSelectionModel().selectedItemProperty().addListener(masterAccountListCL);
        addAccountList.getSelectionModel().selectedItemProperty().addListener(addAccountListCL);

        pm.selectedAccountProperty().addListener(new ChangeListener<Account>() {
            @Override
            public void changed(ObservableValue<? extends Account> observable, Account oldValue, Account newValue) {
                // Detach the list listeners while syncing the selections so they don't feed back
                masterAccountList.getSelectionModel().selectedItemProperty().removeListener(masterAccountListCL);
                addAccountList.getSelectionModel().selectedItemProperty().removeListener(addAccountListCL);

                // Without the detach, clearing the master list here would fire its listener with
                // null and wipe out the selection just made.
                if (newValue == null) {
                    masterAccountList.getSelectionModel().clearSelection();
                    addAccountList.getSelectionModel().clearSelection();
                } else if (newValue.isMaster()) {
                    masterAccountList.getSelectionModel().select(newValue);
                    addAccountList.getSelectionModel().clearSelection();
                } else {
                    masterAccountList.getSelectionModel().clearSelection();
                    addAccountList.getSelectionModel().select(newValue);
                }

                masterAccountList.getSelectionModel().selectedItemProperty().addListener(masterAccountListCL);
                addAccountList.getSelectionModel().selectedItemProperty().addListener(addAccountListCL);
            }
        });
    }

    private void createAccount() {
        // A null account opens the edit dialog with nothing to edit; a non-null result is appended
        // to the additional list, never to the master slot.
        AccountEditView2 v = new AccountEditView2((Account) null, this);
        Account account = v.showAndGetResult();
        if (account != null) {
            pm.additionalAccountsProperty().add(account);
        }
    }

    private void deleteAccount() {
        if (!pm.hasSelecetedAccount()) {
            return;
        }

        // Asks for confirmation first; any selection other than OK leaves the account in place.
        OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING, this);
        op.setTitle(Messages.DELETE_ACCOUNT_TITLE);
        op.setSubTitle(Messages.DELETE_ACCOUNT_SUBTITLE);
        op.setMessage(Messages.DELETE_ACCOUNT_MESSAGE);

        OptionPaneView.Selection result = op.showAndGetResult();
        if (result == OptionPaneView.Selection.OK) {
            pm.deleteSelectedAccount();
        }
    }

    private void editAccount() {
        if (!pm.hasSelecetedAccount()) {
            return;
        }
        AccountEditView2 v = new AccountEditView2(pm.getSelectedAccount(), this);
        // A null result leaves the list untouched; otherwise updateList swaps the returned account
        // in by its id.
        Account account = v.showAndGetResult();
        if (account != null) {
            pm.updateList(account);
        }
    }

    private void registerKeys(VBox content, final ListView<?> masterAccountList, final ListView<?> addAccountlList) {
        // A filter on the container sees key presses before the focused control, so the EQUALS or
        // ADD key creates an account wherever focus is inside the content; consuming the event
        // stops the control from also handling it.
        content.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent evt) {
                if (KeyCode.EQUALS == evt.getCode() || KeyCode.ADD == evt.getCode()) {
                    evt.consume();
                    createAccount();
                }
            }
        });

        masterAccountList.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent evt) {
                if (KeyCode.ENTER == evt.getCode()) {
                    evt.consume();
                    editAccount();
                }
            }
        });

        // Delete is handled only on the additional list; the master list reacts to Enter alone.
        addAccountlList.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent evt) {
                if (KeyCode.ENTER == evt.getCode()) {
                    evt.consume();
                    editAccount();
                } else if (KeyCode.DELETE == evt.getCode()) {
                    evt.consume();
                    deleteAccount();
                }
            }
        });
    }

    /**
     * Renders each account by its user value; setText(null) for a null item clears text left over
     * when a cell is reused for another row.
     */
    private static class AccountListCell extends ListCell<Account> {

        public static Callback<ListView<Account>, ListCell<Account>> forListView() {
            return new Callback<ListView<Account>, ListCell<Account>>() {
                @Override
                public ListCell<Account> call(final ListView<Account> listView) {
                    return new AccountListCell();
                }
            };
        }

        @Override
        protected void updateItem(Account item, boolean empty) {
            super.updateItem(item, empty);
            if (item != null) {
                setText(item.getUser());
            } else {
                setText(null);
            }

        }

    }
}
