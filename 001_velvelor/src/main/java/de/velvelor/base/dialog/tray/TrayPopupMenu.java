/*
 * Tray popup menu with show, synchronize, stop-synchronization and exit entries. Its AWT action
 * listeners hand each action to the JavaFX thread through Platform.runLater. The enabled states of
 * the two synchronization entries are recomputed whenever the synchronizer's running property or
 * the database-initialized property changes.
 */
package de.velvelor.base.dialog.tray;

import de.velvelor.application.App;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.db.DbManager;
import de.velvelor.synchronization.Synchronizer;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class TrayPopupMenu extends PopupMenu {

    public TrayPopupMenu() {
        createMenu();
    }

    private void createMenu() {
        final MenuItem show = new MenuItem(Labels.TRAYMENU_SHOW.getString());
        add(show);

        // Restoring the application is UI work, so it is queued on the JavaFX thread instead of
        // running in the AWT listener.
        show.addActionListener(e -> Platform.runLater(() -> App.instance().restoreApplication()));

        addSeparator();

        final MenuItem synch = new MenuItem(Labels.TRAYMENU_SYNC.getString());
        // This is the initial state only. The listeners registered below keep it current.
        synch.setEnabled(isSynchEnabled());
        add(synch);
        // The active account id is read when the entry is clicked, not when the menu is built.
        synch.addActionListener(e -> Platform.runLater(() -> getSynchronizer().synchronizeAccount(App.instance().getActiveAccountHolder().getActiveAccountId())));

        final MenuItem stopSynch = new MenuItem(Labels.TRAYMENU_STOPSYNC.getString());
        stopSynch.setEnabled(isStopSynchEnabled());
        add(stopSynch);
        stopSynch.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Platform.runLater(() -> getSynchronizer().cancelRunningTask());
            }
        });

        // update switch based on running synchronizer
        getSynchronizer().runningProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
                // Both entries are recomputed together so that they are never enabled at once.
                // While running, only stop is enabled. While idle with the database ready, only
                // synchronize is enabled. While idle with no database, neither is enabled.
                stopSynch.setEnabled(isStopSynchEnabled());
                synch.setEnabled(isSynchEnabled());
            }
        });

        // init synch entry after db is initialized
        DbManager.instance().dbInitializdProperty().addListener((ChangeListener<Boolean>) (observable, oldValue, newValue) -> synch.setEnabled(isSynchEnabled()));

        addSeparator();

        final MenuItem exit = new MenuItem(Labels.TRAYMENU_EXIT.getString());
        add(exit);
        exit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Both calls run on the JavaFX thread in this order: the application is restored
                // first, and only then is shutdown requested.
                Platform.runLater(() -> {
                    App.instance().restoreApplication();
                    App.instance().requestShutdown();
                });
            }
        });
    }

    /**
     * The synchronizer is looked up from the service factory on each call rather than kept in a
     * field.
     */
    private Synchronizer getSynchronizer() {
        return ServiceFactory.instance().getSynchronizer();
    }

    private boolean isStopSynchEnabled() {
        return getSynchronizer().isRunning();
    }

    private boolean isSynchEnabled() {
        // Synchronization is offered only when none is running and the database has been
        // initialized.
        return !getSynchronizer().isRunning() && DbManager.instance().isDbInitialized();
    }

}
