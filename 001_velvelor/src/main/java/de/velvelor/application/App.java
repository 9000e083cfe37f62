/*
 * Runs the JavaFX application as a process-wide singleton. start builds the presentation-model
 * factory and main view, then shows, iconifies or hides the stage per the general preferences. It
 * then wires tray, dock, close-request, preference and account-change reactions, starts the task
 * counter and finally registers a JVM shutdown hook. A close either hides the stage or goes
 * through requestShutdown, which may offer to synchronize dirty accounts before the synchronizer's
 * callback calls shutdown. shutdownImpl is shared by the normal exit and the hook: it lets the
 * main view clean up, persists per-account change times and closes the database before leaving the
 * FX platform.
 */
package de.velvelor.application;

import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;
import de.velvelor.application.dialog.MainView;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.application.i18n.Messages;
import de.velvelor.application.properties.BuildProperties;
import de.velvelor.autoupdate.AutoUpdater;
import de.velvelor.base.db.DbManager;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.ViewHelper;
import de.velvelor.base.dialog.tray.FXSystemTray;
import de.velvelor.base.dialog.tray.TrayPopupMenu;
import de.velvelor.base.error.ErrorUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.base.util.XImageUtils;
import de.velvelor.base.util.XOsDetector;
import de.velvelor.macos.utils.MacOsApplicationAdapter;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.SynchronizerPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.notifications.AbstractPrefChangeNotification;
import de.velvelor.synchronization.Synchronizer;
import de.velvelor.synchronization.dialog.SynchOnShutDownView;
import de.velvelor.tasklist.dialog.TaskCounter;

import java.awt.Image;
import java.awt.SplashScreen;
import java.awt.SystemTray;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the main class of the application. It contains all vital data that should
 * be available for all instances. Data can be accessed via singleton methods.
 *
 */
public class App extends Application {
    // There should be only one instance at a time. A singleton approach is quite useful.
    private static App instance;

    /**
     * Returns null until the constructor has run.
     */
    public static App instance() {
        return instance;
    }

    private static final Log LOG = LogFactory.getLog(App.class);

    private final ActiveAccountHolder activeAccountHolder = new ActiveAccountHolder();
    /**
     * Set only when the application starts minimized; it runs on the first restoreApplication and
     * is then cleared so later restores skip it.
     */
    private Runnable afterFirstRestoreAction;
    private final AutoUpdater autoUpdater = new AutoUpdater();
    private I18nPropertyHolder i18nPropertyHolder;
    private MainView mainView;
    private Thread shutdownHook;
    /**
     * Bounds captured by rememberStagePositionAndSize; restoreApplication applies them only when
     * the stage is hidden.
     */
    private double stageHeight;
    private double stagePosX;
    private double stagePosY;
    private double stageWidth;
    /**
     * Fetched from ServiceFactory at construction, so the factory must be usable before the
     * application object is created.
     */
    private final Synchronizer synchronizer = ServiceFactory.instance().getSynchronizer();

    private FXSystemTray tray;

    /**
     * A second construction throws, which keeps instance() pointing to the first object.
     */
    public App() {
        if (instance != null) {
            throw new IllegalStateException("There can only be one application instance!");
        }
        instance = this;
    }

    public ActiveAccountHolder getActiveAccountHolder() {
        return activeAccountHolder;
    }

    public AutoUpdater getAutoUpdater() {
        return autoUpdater;
    }

    public I18nPropertyHolder getI8nPropertyHolder() {
        return i18nPropertyHolder;
    }

    public MainView getMainView() {
        return mainView;
    }

    public void minimizeApplication() {
        LOG.debug("minimize aplication");
        Stage stage = mainView.getStage();
        rememberStagePositionAndSize(stage);
        stage.hide();
        System.gc();
    }

    public void requestShutdown() {
        LOG.info("application shutdown requested");

        // Saving the task note and checking for dirty accounts both need the database, so both are
        // skipped when it was never initialized.
        if (DbManager.instance().isDbInitialized()) {
            // tell mainview to store task note if changed
            mainView.getTaskSection().getPM().updateTaskNoteIfChanged();
            // if enabled delegate the rest to synchronize dirty accounts
            SynchronizerPref pref =
                ServiceFactory.instance().getPreferenceService().getPreferenes(SynchronizerPref.class);
            if (pref.isCheckOnShutDown()) {
                synchronizeDirtyAccounts();
            }
        }

        // delegate the rest upon shutdown to the synchronizer
        synchronizer.shutdown(finished -> {
            if (finished) {
                shutdown();
            }
        });
    }

    public void restoreApplication() {
        LOG.debug("restore application");
        Stage stage = mainView.getStage();
        // Bounds are reapplied only to a hidden stage; a stage that is showing but iconified is
        // just de-iconified below.
        if (!stage.isShowing()) {
            stage.setWidth(stageWidth);
            stage.setHeight(stageHeight);
            stage.setX(stagePosX);
            stage.setY(stagePosY);
            // If the saved rectangle intersects no current screen, for example after a monitor was
            // disconnected, the stage is centered instead of opening off-screen.
            List<Screen> screens = Screen.getScreensForRectangle(stagePosX, stagePosY, stageWidth, stageHeight);
            if (XCollectionUtils.isEmpty(screens)) {
                stage.centerOnScreen();
            }
            stage.show();
        }
        stage.setIconified(false);
        stage.toFront();
        if (afterFirstRestoreAction != null) {
            afterFirstRestoreAction.run();
            afterFirstRestoreAction = null;
        }
    }

    public void shutdown() {
        shutdownImpl();
        // The hook is removed after shutdownImpl has run, so System.exit does not run the cleanup
        // a second time.
        Runtime.getRuntime().removeShutdownHook(shutdownHook);
        System.exit(0);
    }

    @Override
    public void start(final Stage stage) {
        LOG.info("initialzing the GUI...");

        de.velvelor.base.error.UncaughtExceptionHandler.register();

        // on mac bind the system class loader to the fx application thread
        if (XOsDetector.isMac()) {
            LOG.info("binding system class loader to fx application thread " + Thread.currentThread() + " - "
                + ClassLoader.getSystemClassLoader());
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            Platform.runLater(() -> {
                LOG.info("binding system class loader to AppKit thread" + Thread.currentThread() + " - "
                    + ClassLoader.getSystemClassLoader());
                Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
            });
        }

        try {

            // add javafx application close protection
            Platform.setImplicitExit(false);

            // set application icons
            ViewHelper.setIcons(stage);

            // initialize all neccessary i18n data
            ServiceFactory sf = ServiceFactory.instance();
            i18nPropertyHolder = new I18nPropertyHolder(sf.getPreferenceService(), sf.getNotificationManager());

            // Built before MainView is constructed; the returned object is not kept in this class.
            new PmFactory.Builder().serviceFactory(ServiceFactory.instance()).activeAccountHolder(activeAccountHolder)
                .i18nPropertyHolder(i18nPropertyHolder).notificationManager(ServiceFactory.instance()
                    .getNotificationManager())
                .build();

            // create main view
            GeneralPref generalPref = sf.getPreferenceService().getPreferenes(GeneralPref.class);
            // Both flags are read once here. minimizeOnStart keeps this startup value even inside
            // the preference listener registered below.
            boolean minimizeOnStart = generalPref.isMinimizeOnStartup();
            boolean minimizeOnClose = generalPref.isMinimizeOnClose();
            mainView = new MainView(stage);
            // Three startup cases: both flags hide the stage for the tray, minimize on start alone
            // iconifies it, and otherwise the stage is shown and its sliders restored at once.
            if (minimizeOnStart) {
                if (minimizeOnClose) {
                    mainView.showHidden();
                    // remember the position and size for a later restore
                    rememberStagePositionAndSize(stage);
                } else {
                    mainView.showIconified();
                }
                // restore focus and slider positions on the first restore
                afterFirstRestoreAction = () -> {
                    mainView.getTaskListSection().getListView().requestFocus();
                    mainView.restoreSliderPositionsLater(500L);
                    mainView.restoreSliderPositionsLater(1500L);
                };
            } else {
                mainView.show();
                mainView.restoreSliderPositions();
            }

            hideSplashScreen();

            // create a system try icon on non mac systems.
            if (minimizeOnClose) {
                // The tray exists only with minimize on close, because otherwise closing shuts the
                // application down and nothing would be left to restore.
                createSystemTray(stage, minimizeOnStart);
            }
            // on mac clicking the application icon in the dock should de-minimize the stage.
            if (XOsDetector.isMac()) {
                MacOsApplicationAdapter.addAppReOpenedAction(() -> {
                    Platform.runLater(() -> {
                        restoreApplication();
                    });
                });
            }
            // on close request minimize other hand request system exit
            stage.setOnCloseRequest((WindowEvent event) -> {
                // The preference is read again on every close request, so a change made after
                // start takes effect without a restart.
                if (sf.getPreferenceService().getPreferenes(GeneralPref.class).isMinimizeOnClose()) {
                    minimizeApplication();
                } else {
                    requestShutdown();
                    // keep the stage open, the shutdown closes the application
                    event.consume();
                }
            });

            // add reaction to settings changes in case minimize on close is disabled dynamically and vice versa
            sf.getNotificationManager().addNotificationListener(
                AbstractPrefChangeNotification.GenralPrefChangeNotification.class, notfication -> {
                // Only a change of the minimize-on-close flag acts, and an unchanged flag does
                // nothing. The tray field is touched only on the Swing event thread, the same
                // thread where createSystemTray assigns it.
                if (notfication.getOldValue().isMinimizeOnClose()
                    && !notfication.getNewValue().isMinimizeOnClose()) {
                    // disable minimize on close
                    SwingUtilities.invokeLater(() -> {
                        if (tray != null) {
                            tray.removeFromTray();
                            tray = null;
                        }
                    });
                } else if (!notfication.getOldValue().isMinimizeOnClose()
                    && notfication.getNewValue().isMinimizeOnClose()) {
                    // enable minimize on close
                    SwingUtilities.invokeLater(() -> createSystemTray(stage, minimizeOnStart));
                }
            });

            // follow changes and deletion of the currently active account.
            sf.getAccountService().addAccountChangeListener((oldValue, newValue) -> {
                // Account listeners run on the thread that changed the data, so the update is
                // moved to the FX thread. Only changes to the active account matter. A delete
                // passes null as newValue and so clears the active account, while a create has a
                // null oldValue and is ignored.
                Platform.runLater(() -> {
                    if (oldValue != null && oldValue.getId().equals(activeAccountHolder.getActiveAccountId())) {
                        activeAccountHolder.setActiveAccount(newValue);
                    }
                });
            });

            // start the task counter
            TaskCounter taskCounter =
                new TaskCounter.Builder()
                    .taskList(mainView.getTaskListSection().getPM().taskListList())
                    .taskCountMode(sf.getPreferenceService().getPreferenes(TaskListPref.class).getTaskCountMode())
                    .notificationManager(sf.getNotificationManager())
                    .localTaskSearchService(sf.getLocalTaskSearchService())
                    .taskQueryBuilder(sf.getTaskQueryBuilder()).activeAccountHolder(activeAccountHolder)
                    .build();
            taskCounter.start();

            try {
                // A failure here is only logged, so the GUI still starts with the default tooltip
                // timing.
                XFXUtils.defineTooltipBehaviour(1000, Double.MAX_VALUE, 200, true);
            } catch (Exception e) {
                LOG.error("Unable to initialize tooltip behavior. Will use defaults.", e);
            }

        } catch (Throwable e) {
            // Any failure during setup hides the splash screen, shows the error and ends the
            // process, so no half-built window stays open.
            hideSplashScreen();
            ErrorUtils.logAndShow(e, Messages.ERROR_IN_GUI_START_PROCEDURE);
            System.exit(0);
        }

        if (LOG.isDebugEnabled()) {
            // Measured from AppStarter.startupTimeStamp, so it includes the time spent before
            // start was called.
            LOG.debug("GUI initalized in " + (System.currentTimeMillis() - AppStarter.startupTimeStamp) + "ms");
        }

        // add a handler that is called if the system is forced to shutdown
        addShutdownHook();

    }

    /**
     * Called only at the end of start, so the error path that exits inside start never registers
     * the hook. shutdown later removes this same thread object.
     */
    private void addShutdownHook() {
        shutdownHook = new Thread("ShutdownHook") {
            @Override
            public void run() {
                shutdownImpl();
            }
        };
        Runtime.getRuntime().addShutdownHook(shutdownHook);
    }

    private void createSystemTray(Stage stage, boolean minimzedOnStartup) {
        // Does nothing when the platform has no system tray, or on macOS. A failure while building
        // the tray is logged and leaves tray null, which the preference listener checks before
        // removing it.
        if (SystemTray.isSupported()) {
            if (!XOsDetector.isMac()) {
                // On mac the minimize to dock functionality is used
                SwingUtilities.invokeLater(() -> {
                    Image awtImage = XImageUtils.getImageFromResource("icon/dialog_icon/icon_16x16.png");
                    try {
                        tray =
                            new FXSystemTray(awtImage, new TrayPopupMenu(), BuildProperties.getAppName(),
                                () -> restoreApplication());
                    } catch (RuntimeException e) {
                        LOG.error("Unable to create system try icon.", e);
                    }
                });
            }
        }
    }

    /**
     * Compares every stored account with the change times held by the ActiveAccountHolder and
     * collects the ids of the accounts it reports dirty.
     */
    private Set<Long> getDirtyAccounts() {
        Accounts accounts = ServiceFactory.instance().getAccountService().getAccounts();
        Set<Long> dirtyAccounts = new HashSet<Long>();
        if (XCollectionUtils.isNotEmpty(accounts.getAllAccounts())) {
            for (Account account : accounts.getAllAccounts()) {
                if (activeAccountHolder.isAccountDirty(account)) {
                    dirtyAccounts.add(account.getId());
                }
            }
        }
        return dirtyAccounts;
    }

    private void hideSplashScreen() {
        SplashScreen splash = SplashScreen.getSplashScreen();
        if (splash != null) {
            splash.close();
        }
    }

    private void rememberStagePositionAndSize(Stage stage) {
        stagePosX = stage.getX();
        stagePosY = stage.getY();
        stageWidth = stage.getWidth();
        stageHeight = stage.getHeight();
    }

    private void shutdownImpl() {

        LOG.info("shutdown application");

        // Cleanup
        if (mainView != null) {
            mainView.beforeClose();
        }

        // The change map is persisted before the connection is closed, because
        // storeLastModifiedMap reads and updates accounts through the database.
        if (DbManager.instance().isDbInitialized()) {
            // Persist the last modification dates of all accounts
            ServiceFactory.instance().getAccountService()
                .storeLastModifiedMap(activeAccountHolder.getLastChangeOnAccount());
            // Close the DB connection
            DbManager.instance().closeConnection();
        }
        Platform.exit();
    }

    private void synchronizeDirtyAccounts() {
        Set<Long> dirtyAccounts = getDirtyAccounts();
        LOG.info("found " + dirtyAccounts.size() + " dirty account(s)");
        // With no dirty accounts no dialog appears. Otherwise, choosing OK blocks in
        // SynchOnShutDownView until it closes, and any other choice continues the shutdown without
        // syncing.
        if (XCollectionUtils.isNotEmpty(dirtyAccounts)) {
            // display dialog for synchronization of dirty accounts
            OptionPaneView op =
                new OptionPaneView(OptionPaneView.OptionType.WARNING, App.instance().getMainView());
            op.setTitle(Messages.UNSYNCHRONIZED_CHANGES_TITLE);
            op.setSubTitle(Messages.UNSYNCHRONIZED_CHANGES_SUBTITLE);
            op.setMessage(Messages.UNSYNCHRONIZED_CHANGES_MESSAGE);
            op.setOkButtonLabel(Messages.UNSYNCHRONIZED_BUTTON_OK);
            op.setCancelButtonLabel(Messages.UNSYNCHRONIZED_BUTTON_CANCEL);

            OptionPaneView.Selection result = op.showAndGetResult();
            if (result == OptionPaneView.Selection.OK) {
                new SynchOnShutDownView(dirtyAccounts, mainView).showAndWait();
            }
        }
    }
}
