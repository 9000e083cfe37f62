/*
 * Boots the desktop application: main does the quick setup on the launching thread, starts a
 * background initializer thread, then hands control to Application.launch, which blocks until the
 * application ends. The initializer opens the database and reads the license and accounts. It then
 * polls until the main view is initialized before it touches any GUI state. Dialogs are shown
 * through XFXUtils.runAndWait2, and their results return to the initializer, which either
 * continues or shuts the application down.
 */
package de.velvelor.application;

import de.velvelor.account.dialog.AccountEditView2;
import de.velvelor.account.dto.Accounts;
import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Messages;
import de.velvelor.application.properties.BuildProperties;
import de.velvelor.application.properties.SystemProperties;
import de.velvelor.autoupdate.AutoUpdater;
import de.velvelor.autoupdate.dialog.DownloadUpdateView;
import de.velvelor.autoupdate.dialog.DownloadUpdateViewPm;
import de.velvelor.autoupdate.dialog.MajorUpdateAvailableView;
import de.velvelor.base.db.DbAlreadyInUseException;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.db.DbCorruptedException;
import de.velvelor.base.db.DbManager;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.error.ErrorUtils;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.i18n.ResourceManager;
import de.velvelor.base.util.XAppUserModelIdUtil;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.base.util.XOsDetector;
import de.velvelor.base.util.XUrlUtils;
import de.velvelor.license.dialog.LicenseEditView;
import de.velvelor.license.dialog.LicenseExpiresSoonView;
import de.velvelor.license.dto.LicenseDto;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.SynchronizerPref;
import de.velvelor.preference.entity.UpdatePref;
import de.welrovan.LogInitializer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;

import javafx.application.Application;
import javafx.application.Platform;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

public class AppStarter {

	private static final Log LOG = LogFactory.getLog(AppStarter.class);

	/**
	 * The same holder instance is handed to both the ServiceFactory builder and the DbManager
	 * builder.
	 */
	private static final DbConnectionHolder DB_CONNECTION_HOLDER = new DbConnectionHolder();

	/**
	 * Set first thing in main; the initializer thread subtracts it to log the total startup time.
	 */
	public static long startupTimeStamp;

	public static void main(String[] args) {

		startupTimeStamp = System.currentTimeMillis();

		LogInitializer.init();

		// Exits the process if another instance already answers on the local socket, so nothing
		// below runs twice.
		SingleAppInstanceChecker.assertSingleAppInstance();

		if (XOsDetector.isWindows()) {
			XAppUserModelIdUtil.setAppUserModelId(BuildProperties.getAppUserModelId());
		}
		LOG.info("--------   starting the application   --------");

		// Must be built before the preference service is read a few lines below.
		new ServiceFactory.Builder() //
		        .dbConnectionHolder(DB_CONNECTION_HOLDER) //
		        .preferenceRootNodeName(Constants.PREFERENCE_ROOT_NODE_NAME) //
		        .build();

		new ResourceManager.Builder() //
		        .resourceFolder(SystemProperties.RESOURCE_FOLDER) //
		        .build();

		GeneralPref generalPref = ServiceFactory.instance().getPreferenceService().getPreferenes(GeneralPref.class);

		// The stored language code alone defines the locale, so "de" gives a locale with no
		// country part.
		Locale locale = new Locale(generalPref.getLanguageCode());

		ResourceManager.getInstance().setLocale(locale);
		Locale.setDefault(locale);

		// Started before launch because Application.launch blocks; the thread waits for the GUI on
		// its own.
		initializeApplicaton();

		Application.launch(App.class, (String[]) null);
	}

	// #########################################################################
	// Private Methods
	// #########################################################################

	private static boolean checkLicense(final LicenseDto license) {
		return XFXUtils.runAndWait2(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				// A missing license, or one with a time to live of 0 or less, returns false so the
				// caller asks for a new one. A value of 3, for example, first shows the expiry
				// warning modally and then returns true.
				if (license == null || license.timeToLive() <= 0) {
					return false;
				}

				else {
					final long ttl = license.timeToLive();

					// Bevor die Lizenz abläuft
					if (ttl <= 7) {
						new LicenseExpiresSoonView(ttl).showAndWait();
					}

					return true;
				}
			}
		}).booleanValue();
	}

	/**
	 * If there is no master account, or its user differs from the license's account name, the old
	 * master is deleted and an edit dialog opens for a new master prefilled with that name. The
	 * data is then reloaded with the new master and the unchanged additional accounts. A null
	 * dialog result removes the license and returns false.
	 */
	private static boolean checkMasterAccount(final LicenseDto license, final Accounts accounts) {
		assert license != null;

		Account currentMasterAccount = accounts.getMasterAccount();

		if (currentMasterAccount == null || !license.getAccountName().equals(currentMasterAccount.getUser())) {

			// Aktueller Master-Account wird gelöscht
			if (currentMasterAccount != null) {
				ServiceFactory.instance().getAccountService().delete(currentMasterAccount.getId());
			}

			final Account account = new Account();
			account.setUser(license.getAccountName());
			account.setMaster(true);

			Account newMasterAccount = XFXUtils.runAndWait2(new Callable<Account>() {

				@Override
				public Account call() throws Exception {
					return new AccountEditView2(account, App.instance().getMainView()).showAndGetResult();
				}
			});

			if (newMasterAccount == null) {
				ServiceFactory.instance().getLicenseService().removeLicense();
				return false;
			}
			loadApplicationData(new Accounts(newMasterAccount, accounts.getAdditionalAccounts()));
		}
		return true;
	}

	private static final LicenseDto enterNewLicense() {

		return XFXUtils.runAndWait2(new Callable<LicenseDto>() {

			@Override
			public LicenseDto call() throws Exception {
				LicenseEditView v = new LicenseEditView(App.instance().getMainView());
				return v.showAndGetResult();
			}
		});
	}

	private static void initializeApplicaton() {
		new Thread("App Initializer") {

			@Override
			public void run() {

				LOG.info("initialize application...");

				try {
					// Hauptverzeichnis anlegen
					mkDir(Constants.APP_HOME);

					// Runs after the home directory is created because the database is set up
					// under APP_HOME.
					initializeDb();

					// Both are read before waiting for the GUI, so this database work can run
					// while JavaFX is still starting.
					LicenseDto license = ServiceFactory.instance().getLicenseService().getLicense();
					Accounts accounts = ServiceFactory.instance().getAccountService().getAccounts();

					// Warten bis GUI initialisiert ist
					waitForGUI();

					// Daten aus der Datenbank laden
					App.instance().getActiveAccountHolder().initialize(accounts.getAllAccounts());

					// Queues the active-account and menu updates onto the FX thread.
					loadApplicationData(accounts);

					// Synchronizer anwerfen
					startSynchronizer();

					// AutoUpdater anwerfen
					startAutoUpdater();

					// Kunde hat keine gültigen Lizenzdaten bzw. die Lizenz
					// ist abgelaufen
					if (!checkLicense(license)) {
						// The newly entered license replaces the old one for the master-account
						// check below; null shuts the application down.
						license = enterNewLicense();
						if (license == null) {
							App.instance().shutdown();
						}
					}

					// A failed master-account setup also shuts the application down.
					if (!checkMasterAccount(license, accounts)) {
						App.instance().shutdown();
					}

				} catch (Throwable e) {
					// Any failure, errors included, is logged and shown, and then the process
					// exits with status 0.
					ErrorUtils.logAndShow(e, Messages.ERROR_IN_APP_START_PROCEDURE);
					System.exit(0);
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Application data initalized in " + (System.currentTimeMillis() - startupTimeStamp)
					        + "ms");
				}
			}

		}.start();

	}

	/**
	 * The first attempt passes false. On corruption, the user can recreate the database, which
	 * passes true; any other choice exits. An in-use database shows a message and exits. Both
	 * cases wait for the GUI first because each dialog is owned by the main view.
	 */
	private static void initializeDb() throws IOException {

		DbManager dbManager = new DbManager.Builder() //
		        .appHome(new File(Constants.APP_HOME)) //
		        .schemaTemplate(AppStarter.class.getClassLoader().getResource("db_schema/store.mv.db")) //
		        .reqiredSchemaVersion(Constants.DB_SCHEMA_VERSION) //
		        .dbConnectionHolder(DB_CONNECTION_HOLDER) //
		        .build();

		try {
			dbManager.initialize(false);

		} catch (DbCorruptedException e) {
			LOG.error("Corrupted data base", e);

			waitForGUI();
			XFXUtils.runAndWait2(() -> {
				OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.ERROR, App.instance().getMainView());
				op.setTitle(Messages.DB_CORRUPTED_TITLE);
				op.setSubTitle(Messages.DB_CORRUPTED_SUBTITLE);
				op.setMessage(Messages.DB_CORRUPTED_MESSAGE);
				op.setOkButtonLabel(Messages.DB_CORRUPTED_BUTTON_RECREATE);
				OptionPaneView.Selection selection = op.showAndGetResult();
				if (selection == OptionPaneView.Selection.OK) {
					try {
						dbManager.initialize(true);
					} catch (IOException e1) {
						// Wrapped because the lambda cannot throw the checked IOException.
						throw new RuntimeException("Unable to initialize database connection!", e1);
					}
				}
				else {
					System.exit(0);
				}
			});

		} catch (DbAlreadyInUseException e) {
			LOG.error("Database already in use", e);

			waitForGUI();
			XFXUtils.runAndWait2(() -> {
				OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.ERROR, App.instance().getMainView());
				op.setTitle(Messages.DB_ALREADY_IN_USE_TITLE);
				op.setSubTitle(Messages.DB_ALREADY_IN_USE_SUBTITLE);
				op.setMessage(Messages.DB_ALREADY_IN_USE_MESSAGE);
				op.setShowCancelButton(false);
				op.showAndWait();
				System.exit(0);
			});

		}
	}

	/**
	 * Only the active-account and account-list changes run inside runLater. The two slider
	 * restores, with 500 and 1500, are requested directly from the calling thread.
	 */
	private static void loadApplicationData(final Accounts accounts) {

		// Am Hauptthread machen, da problemlos mit der GUI gearbeitet muss
		Platform.runLater(() -> {
			App.instance().getActiveAccountHolder().setActiveAccount(accounts.getMasterAccount());

			App.instance().getMainView().getMenuSection().getPM().initializeAccountList(accounts);
		});

		App.instance().getMainView().restoreSliderPositionsLater(500);
		App.instance().getMainView().restoreSliderPositionsLater(1500);
	}

	/**
	 * A failed mkdirs is only logged, not thrown.
	 */
	private static void mkDir(String path) {
		File f = new File(path);
		if (!f.exists()) {
			boolean ok = f.mkdirs();
			if (ok) {
				LOG.info("'" + path + "' directory created");
			} else {
				LOG.error("Unable to create '" + path + "' directory!");
			}
		}

	}

	/**
	 * Builds both dialog views on the FX thread and always initializes the updater. Update checks
	 * start only when automatic updates are enabled. The working directory is the process's
	 * user.dir.
	 */
	private static void startAutoUpdater() {
		UpdatePref pref = ServiceFactory.instance().getPreferenceService().getPreferenes(UpdatePref.class);

		URL updateUrl = XUrlUtils.url(pref.getUpdateUrl());
		File workingDir = new File(System.getProperty("user.dir"));
		AppVersion localVersion = BuildProperties.getVersion();
		HttpClient httpClient = HttpClientFactory.createHttpClient();

		DownloadUpdateView downloadUpdateView = XFXUtils.runAndWait2(() -> {
			DownloadUpdateViewPm pm = new DownloadUpdateViewPm(workingDir, XOsDetector.getOs());
			return new DownloadUpdateView(pm, App.instance().getMainView());
		});

		AutoUpdater.MajorUpdateCallBack majorUpdateAvailableView = XFXUtils
		        .runAndWait2(                                                            //
		                () -> new MajorUpdateAvailableView(App.instance().getMainView())   //
		        );

		AutoUpdater autoUpdater = App.instance().getAutoUpdater();

		autoUpdater.initialize(updateUrl, workingDir, localVersion, httpClient, downloadUpdateView,
		        majorUpdateAvailableView);

		if (pref.isAutoUpdate()) {
			autoUpdater.start();
		}
	}

	/**
	 * Background synchronization is scheduled with the stored interval only when it is enabled.
	 */
	private static void startSynchronizer() {

		SynchronizerPref pref = ServiceFactory.instance().getPreferenceService().getPreferenes(SynchronizerPref.class);

		if (pref.isSynchInBackground()) {
			ServiceFactory.instance().getSynchronizer().schedule(pref.getSynchInterval(), true);
		}
	}

	/**
	 * Polls every 125 ms until the App instance exists and its main view reports it is
	 * initialized; an interrupt is swallowed, so the loop keeps waiting.
	 */
	private static void waitForGUI() {

		while (App.instance() == null || App.instance().getMainView() == null || !App.instance().getMainView().isInitialized()) {

			try {
				Thread.sleep(125);
			} catch (InterruptedException e) {
				// Ignored
			}
		}
	}

}
