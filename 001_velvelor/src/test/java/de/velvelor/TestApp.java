package de.velvelor;

import de.velvelor.account.entity.Account;
import de.velvelor.account.dto.Accounts;
import de.velvelor.application.App;
import de.velvelor.application.Constants;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.properties.SystemProperties;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.db.DbManager;
import de.velvelor.base.i18n.ResourceManager;
import de.velvelor.stub.google.GoogleStandIn;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Starts the program for the tests as AppStarter does, behind the licence check: its services on a new
 * database from the template, and on request its main window with a master account.
 */
public final class TestApp {

	/**
	 * The user of the master account that mainWindow creates.
	 */
	public static final String USER = "master@example.com";

	/** The Google stand-in; the program trusts its certificate from the start, as the README's start command does. */
	public static final GoogleStandIn GOOGLE = startGoogle();

	/**
	 * One holder is shared by ServiceFactory and DbManager, so the services use the connection
	 * DbManager opens.
	 */
	private static final DbConnectionHolder DB_CONNECTION_HOLDER = new DbConnectionHolder();
	private static boolean servicesStarted;
	private static Account master;

	/** The services of ServiceFactory on a new database made from the template. */
	public static synchronized ServiceFactory services() throws Exception {
		if (!servicesStarted) {
			// Drops preferences left over from an earlier run. This happens only once per JVM, so
			// test classes in one run do share preferences.
			Preferences.userRoot().node(Constants.PREFERENCE_ROOT_NODE_NAME).removeNode();
			new ServiceFactory.Builder().dbConnectionHolder(DB_CONNECTION_HOLDER)
			        .preferenceRootNodeName(Constants.PREFERENCE_ROOT_NODE_NAME).build();
			new ResourceManager.Builder().resourceFolder(SystemProperties.RESOURCE_FOLDER).build();
			ResourceManager.getInstance().setLocale(Locale.ENGLISH);
			Locale.setDefault(Locale.ENGLISH);
			startFx();
			new File(Constants.APP_HOME).mkdirs();
			new DbManager.Builder().appHome(new File(Constants.APP_HOME))
			        .schemaTemplate(TestApp.class.getClassLoader().getResource("db_schema/store.mv.db"))
			        .reqiredSchemaVersion(Constants.DB_SCHEMA_VERSION).dbConnectionHolder(DB_CONNECTION_HOLDER).build()
			        .initialize(true);
			servicesStarted = true;
		}
		// Later calls return the same factory, so all test classes share one database.
		return ServiceFactory.instance();
	}

	/** The main window, its master account active, as AppStarter leaves it once the licence is checked. */
	public static synchronized Account mainWindow() throws Exception {
		if (master == null) {
			services();
			onFx(() -> {
				new App().start(new Stage());
				return null;
			});
			// Polls every 125 ms, with no time limit, until the main view reports it is
			// initialised.
			while (App.instance() == null || App.instance().getMainView() == null
			        || !App.instance().getMainView().isInitialized()) {
				Thread.sleep(125);
			}
			master = new Account();
			master.setUser(USER);
			master.setMaster(true);
			ServiceFactory.instance().getAccountService().create(master);
			Accounts accounts = ServiceFactory.instance().getAccountService().getAccounts();
			onFx(() -> {
				App.instance().getActiveAccountHolder().initialize(accounts.getAllAccounts());
				App.instance().getActiveAccountHolder().setActiveAccount(accounts.getMasterAccount());
				App.instance().getMainView().getMenuSection().getPM().initializeAccountList(accounts);
				return null;
			});
		}
		return master;
	}

	/** Runs the call on the FX thread and waits for its result. */
	public static <T> T onFx(java.util.concurrent.Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Platform.runLater(task);
		return task.get();
	}

	private static GoogleStandIn startGoogle() {
		Path trustStore = Path.of("target", "test-home", "google-stub-truststore.jks").toAbsolutePath();
		GoogleStandIn google = GoogleStandIn.start(0, trustStore);
		// Set when the class loads, before any HTTPS connection is made, because JSSE reads this
		// property when the default SSL context is created.
		System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
		return google;
	}

	private static void startFx() throws InterruptedException {
		CountDownLatch started = new CountDownLatch(1);
		try {
			Platform.startup(started::countDown);
		} catch (IllegalStateException alreadyStarted) {
			started.countDown();
		}
		started.await();
		// Keeps FX running when tests close every window they opened.
		Platform.setImplicitExit(false);
	}

	private TestApp() {
	}
}
