/*
 * Builds and wires the application's services, DAOs and Google task client from one shared
 * configuration. A Builder fills a Cfg, and build() creates the factory and stores it as the
 * process-wide instance that instance() then returns. Each getter creates its object on the first
 * call, caches it in a field, and gets its dependencies from other getters. So the first request
 * for a high-level service such as synchronization pulls in the whole chain of task, task list,
 * account, preference and DAO objects. Most services are wrapped in a tracing proxy before being
 * cached, and the DAOs, the search service and the credential store all share the database
 * connection holder from Cfg.
 */
package de.velvelor.application.factory;

import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.DataStore;

import de.velvelor.account.dao.AccountDao;
import de.velvelor.account.dao.AccountEntityMapper;
import de.velvelor.account.service.IAccountService;
import de.velvelor.account.service.impl.AccountService;
import de.velvelor.application.Constants;
import de.velvelor.base.TraceHandler;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.notification.NotificationManager;
import de.velvelor.base.util.XInvocationHandlerUtil;
import de.velvelor.export.service.IExportService;
import de.velvelor.export.service.IImportService;
import de.velvelor.export.service.impl.ExportService;
import de.velvelor.export.service.impl.ImportService;
import de.velvelor.google.dao.CredentialDao;
import de.velvelor.google.dao.CredentialEntityMapper;
import de.velvelor.google.service.IGoogleTaskApiExposer;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.google.service.impl.CredentialDataStore;
import de.velvelor.google.service.impl.GoogleTaskAuthenticator;
import de.velvelor.google.service.impl.GoogleTaskService;
import de.velvelor.google.service.impl.GoogleTaskServiceErrorHandler;
import de.velvelor.license.service.ILicenseService;
import de.velvelor.license.service.impl.LicenseService;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.preference.service.impl.PreferenceService;
import de.velvelor.synchronization.Synchronizer;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.synchronization.service.impl.SynchronizationService;
import de.velvelor.task.dao.LocalTaskDao;
import de.velvelor.task.dao.LocalTaskEntityMapper;
import de.velvelor.task.service.ILocalTaskSearchService;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.task.service.ILocalTaskTreeBuilderService;
import de.velvelor.task.service.TaskQueryBuilder;
import de.velvelor.task.service.impl.LocalTaskSearchService;
import de.velvelor.task.service.impl.LocalTaskService;
import de.velvelor.task.service.impl.LocalTaskTreeBuilderService;
import de.velvelor.tasklist.dao.LocalTaskListDao;
import de.velvelor.tasklist.dao.LocalTaskListEntityMapper;
import de.velvelor.tasklist.service.ILocalTaskListService;
import de.velvelor.tasklist.service.impl.LocalTaskListService;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A subclass can replace any service by overriding its protected create method, and the lazy
 * getters then cache whatever the override returns.
 */
public class ServiceFactory {

    /**
     * Only Builder.build() sets this, and each build() replaces it, so instance() returns the
     * factory built most recently.
     */
    private static ServiceFactory INSTANCE;

    /**
     * This is the same object the Builder filled, and the Builder keeps its reference. Setter
     * calls on the Builder after build() still change what this factory reads when it lazily
     * creates later objects.
     */
    protected final Cfg cfg;

    private Synchronizer synchronizer;

    private ILocalTaskTreeBuilderService localTaskTreeBuilderService;

    private INotificationManager notificationManager;

    private IAccountService accountService;

    /**
     * Cached credential store, shared by the account service and by every Google task service this
     * factory creates.
     */
    private DataStore<StoredCredential> credentialDataStory;

    private IExportService exportService;

    private IImportService importService;

    private ILicenseService licenseService;

    private ILocalTaskSearchService localTaskSearchService;

    private TaskQueryBuilder taskQueryBuilder;

    private ILocalTaskService localTaskService;

    private ILocalTaskListService localTaskListService;

    private IPreferenceService preferenceService;

    private ISynchronizationService synchronizationService;

    /**
     * The mappers are created eagerly along with the factory. The task mapper is handed both to
     * the task DAO and to the search service.
     */
    private final LocalTaskEntityMapper localTaskEntityMapper = new LocalTaskEntityMapper();

    private final LocalTaskListEntityMapper localTaskListEntityMapper = new LocalTaskListEntityMapper();

    private final AccountEntityMapper accountEntityMapper = new AccountEntityMapper();

    private LocalTaskDao localTaskDao;

    private LocalTaskListDao localTaskListDao;

    private AccountDao accountDao;

    private final CredentialEntityMapper credentialEntityMapper = new CredentialEntityMapper();

    private CredentialDao credentialDao;

    /**
     * Throws IllegalStateException until some Builder has called build(); this method never
     * creates a factory itself.
     */
    public static ServiceFactory instance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("No instance created yet!");
        }
        return INSTANCE;
    }

    protected ServiceFactory(Cfg cfg) {
        this.cfg = cfg;
    }

    /**
     * Variant that drops the error handler reference; each call still builds a brand-new client.
     */
    public IGoogleTaskService createGoogleTaskService() {
        return createGoogleTaskServiceWithErrorHandlerRef().googleTaskService;
    }

    /**
     * Not cached: every call creates two fresh HTTP clients (one for authentication, one for
     * service calls) and a new error handler. The credential store is the single cached one.
     */
    public GoogleTaskServiceWithErrorHandlerRef createGoogleTaskServiceWithErrorHandlerRef() {
        final DefaultHttpClient authHttpClient = HttpClientFactory.createHttpClient();
        final DefaultHttpClient serviceHttpClient = HttpClientFactory.createHttpClient();
        final GoogleTaskAuthenticator authenticator = new GoogleTaskAuthenticator(authHttpClient);
        final DataStore<StoredCredential> ds = getCredentialDataStore();
        IGoogleTaskService s = new GoogleTaskService(ds, serviceHttpClient, authenticator);
        // The handler receives the unwrapped implementation, not either of the proxies added
        // below.
        GoogleTaskServiceErrorHandler errorHandler = new GoogleTaskServiceErrorHandler(s, cfg.createGoogleTaskServiceErrorStatistic);
        
        // Both wrappers are asked to expose IGoogleTaskService and IGoogleTaskApiExposer. The
        // trace wrapper is applied on top of the error-handling wrapper, so the returned object
        // carries both layers.
        s = (IGoogleTaskService) XInvocationHandlerUtil.add(s, errorHandler, IGoogleTaskService.class, IGoogleTaskApiExposer.class);
        s = (IGoogleTaskService) TraceHandler.addProxy(s, IGoogleTaskService.class, IGoogleTaskApiExposer.class);
        
        // Returning the handler alongside the service lets callers keep the handler object that
        // was built with the Cfg error-statistic flag.
        return new GoogleTaskServiceWithErrorHandlerRef(s, errorHandler);
    }

    /**
     * All lazy getters follow this pattern: synchronize on the factory, create the object on the
     * first call, then return the cached object. Nested getter calls inside a create method
     * reenter the same monitor, which Java allows. A create method must never ask, directly or
     * indirectly, for the service it is building: the field stays null until it returns, so the
     * recursion would not end.
     */
    public synchronized IAccountService getAccountService() {
        if (accountService == null) {
            accountService = createAccountService();
        }
        return accountService;
    }

    public Cfg getCfg() {
        return cfg;
    }

    public synchronized DataStore<StoredCredential> getCredentialDataStore() {
        if (credentialDataStory == null) {
            credentialDataStory = createCredentialDataStore();
        }
        return credentialDataStory;
    }

    public synchronized IExportService getExportService() {
        if (exportService == null) {
            exportService = createExportService();
        }
        return exportService;
    }

    public synchronized IImportService getImportService() {
        if (importService == null) {
            importService = createImportService();
        }
        return importService;
    }

    public synchronized ILicenseService getLicenseService() {
        if (licenseService == null) {
            licenseService = createLicenseService();
        }
        return licenseService;
    }

    /**
     * DAOs are built directly here rather than through an overridable create method. Each uses
     * cfg.dbConnectionHolder as it stands at that first call.
     */
    public synchronized LocalTaskDao getLocalTaskDao() {
        if (localTaskDao == null) {
            localTaskDao = new LocalTaskDao(cfg.dbConnectionHolder, localTaskEntityMapper);
        }
        return localTaskDao;
    }

    public synchronized LocalTaskListDao getLocalTaskListDao() {
        if (localTaskListDao == null) {
            localTaskListDao = new LocalTaskListDao(cfg.dbConnectionHolder, localTaskListEntityMapper);
        }
        return localTaskListDao;
    }

    public synchronized ILocalTaskListService getLocalTaskListService() {
        if (localTaskListService == null) {
            localTaskListService = createLocalTaskListService();
        }
        return localTaskListService;
    }

    public synchronized ILocalTaskSearchService getLocalTaskSearchService() {
        if (localTaskSearchService == null) {
            localTaskSearchService = createLocalTaskSearchService();
        }
        return localTaskSearchService;
    }

    public synchronized ILocalTaskService getLocalTaskService() {
        if (localTaskService == null) {
            localTaskService = createLocalTaskService();
        }
        return localTaskService;
    }

    public synchronized ILocalTaskTreeBuilderService getLocalTaskTreeBuilderService() {
        if (localTaskTreeBuilderService == null) {
            localTaskTreeBuilderService = createLocalTaskTreeBuilderService();
        }
        return localTaskTreeBuilderService;
    }

    public INotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = createNotificationManager();
        }
        return notificationManager;
    }

    public synchronized IPreferenceService getPreferenceService() {
        if (preferenceService == null) {
            preferenceService = createPreferenceService();
        }
        return preferenceService;
    }

    public synchronized ISynchronizationService getSynchronizationService() {
        if (synchronizationService == null) {
            synchronizationService = createSynchronisationService();
        }
        return synchronizationService;
    }

    /**
     * The synchronizer gets the same cached notification manager that the preference and
     * synchronization services use.
     */
    public Synchronizer getSynchronizer() {
        if (synchronizer == null) {
            synchronizer = new Synchronizer(getNotificationManager());
        }
        return synchronizer;
    }

    /**
     * Depends on the preference service, so the first call here may also create that service and
     * its notification manager.
     */
    public synchronized TaskQueryBuilder getTaskQueryBuilder() {
        if (taskQueryBuilder == null) {
            taskQueryBuilder = new TaskQueryBuilder(getPreferenceService());
        }
        return taskQueryBuilder;
    }

    /**
     * The account service receives the same credential store object that the Google task services
     * use, so both work on the same stored credentials.
     */
    protected IAccountService createAccountService() {
        final AccountService s = new AccountService(getAccountDao(), getLocalTaskListService(),
                getCredentialDataStore());
        return TraceHandler.addProxy(s, IAccountService.class);
    }

    protected DataStore<StoredCredential> createCredentialDataStore() {
        return new CredentialDataStore("CredentialStore", getCredentialDao());
    }

    protected IExportService createExportService() {
        final ExportService s = new ExportService(getLocalTaskListService(), getPreferenceService(),
                getLocalTaskTreeBuilderService());
        return TraceHandler.addProxy(s, IExportService.class);
    }

    protected IImportService createImportService() {
        final ImportService s = new ImportService(getLocalTaskService(), getLocalTaskListService(),
                getPreferenceService());
        return TraceHandler.addProxy(s, IImportService.class);
    }

    protected ILicenseService createLicenseService() {
        // The license location comes from Constants and the key from a fixed resource path;
        // neither comes from Cfg.
        final LicenseService s = new LicenseService(Constants.LICENSE_PATH, "/key/public.key");
        return TraceHandler.addProxy(s, ILicenseService.class);
    }

    protected ILocalTaskListService createLocalTaskListService() {
        final LocalTaskListService s = new LocalTaskListService(getLocalTaskListDao(), getLocalTaskDao());
        return TraceHandler.addProxy(s, ILocalTaskListService.class);
    }

    /**
     * The search service uses the connection holder and the shared task mapper directly instead of
     * going through a DAO.
     */
    protected ILocalTaskSearchService createLocalTaskSearchService() {
        final LocalTaskSearchService s = new LocalTaskSearchService(getPreferenceService(), cfg.dbConnectionHolder,
                localTaskEntityMapper);
        return TraceHandler.addProxy(s, ILocalTaskSearchService.class);
    }

    protected ILocalTaskService createLocalTaskService() {
        final LocalTaskService s = new LocalTaskService(getLocalTaskDao());
        return TraceHandler.addProxy(s, ILocalTaskService.class);
    }

    /**
     * Needs five collaborators, so its first call can create the task, task list, search,
     * preference and query builder services along with their DAOs.
     */
    protected ILocalTaskTreeBuilderService createLocalTaskTreeBuilderService() {
        final LocalTaskTreeBuilderService s = new LocalTaskTreeBuilderService(getLocalTaskService(),
                getLocalTaskListService(), getLocalTaskSearchService(), getPreferenceService(), getTaskQueryBuilder());
        return TraceHandler.addProxy(s, ILocalTaskTreeBuilderService.class);
    }

    protected INotificationManager createNotificationManager() {
        // Uses the Cfg flag, which defaults to true when the Builder setter is never called.
        return new NotificationManager(cfg.sendNotificationsInFxApplicationThread);
    }

    protected IPreferenceService createPreferenceService() {
        final PreferenceService s = new PreferenceService(getNotificationManager(), cfg.preferenceRootNodeName);
        return TraceHandler.addProxy(s, IPreferenceService.class);
    }

    /**
     * Calls createGoogleTaskService rather than a cached getter. Because this service is itself
     * cached, this path builds the Google client once per factory; the error handler reference is
     * discarded.
     */
    protected ISynchronizationService createSynchronisationService() {
        final SynchronizationService s = new SynchronizationService(getLocalTaskService(), getLocalTaskListService(),
                createGoogleTaskService(), getAccountService(), getNotificationManager());
        return TraceHandler.addProxy(s, ISynchronizationService.class);
    }

    /**
     * This getter and getCredentialDao are private, so a subclass cannot swap these two DAOs the
     * way it can replace the services.
     */
    private synchronized AccountDao getAccountDao() {
        if (accountDao == null) {
            accountDao = new AccountDao(cfg.dbConnectionHolder, accountEntityMapper);
        }
        return accountDao;
    }

    private synchronized CredentialDao getCredentialDao() {
        if (credentialDao == null) {
            credentialDao = new CredentialDao(cfg.dbConnectionHolder, credentialEntityMapper);
        }
        return credentialDao;
    }

    /**
     * Fluent builder: each setter writes into the single Cfg and returns this, so calls can be
     * chained before build().
     */
    public static class Builder {

        private final Cfg cfg = new Cfg();

        /**
         * Publishes the new factory as the global instance. Calling build() again creates a second
         * factory that shares the same Cfg object and replaces the first as the instance.
         */
        public ServiceFactory build() {
            ServiceFactory.INSTANCE = createServiceFactory(cfg);
            return ServiceFactory.INSTANCE;
        }

        public Builder createGoogleTaskServiceErrorStatistic(boolean createGoogleTaskServiceErrorStatistic) {
            cfg.createGoogleTaskServiceErrorStatistic = createGoogleTaskServiceErrorStatistic;
            return this;
        }

        public Builder dbConnectionHolder(DbConnectionHolder dbConnectionHolder) {
            cfg.dbConnectionHolder = dbConnectionHolder;
            return this;
        }

        public Builder preferenceRootNodeName(String preferenceRootNodeName) {
            cfg.preferenceRootNodeName = preferenceRootNodeName;
            return this;
        }

        public Builder sendNotificationsInFxApplicationThread(boolean sendNotificationsInFxApplicationThread) {
            cfg.sendNotificationsInFxApplicationThread = sendNotificationsInFxApplicationThread;
            return this;
        }

        /**
         * A Builder subclass can override this to return a ServiceFactory subclass, which build()
         * still registers as the instance.
         */
        protected ServiceFactory createServiceFactory(Cfg cfg) {
            return new ServiceFactory(cfg);
        }

    }

    /**
     * Plain mutable settings holder. Unset fields keep Java defaults: error statistics are off,
     * and the root node name and connection holder are null. FX-thread notifications are the one
     * field that defaults to true.
     */
    public static class Cfg {

        public boolean createGoogleTaskServiceErrorStatistic;

        public String preferenceRootNodeName;

        public DbConnectionHolder dbConnectionHolder;

        public boolean sendNotificationsInFxApplicationThread = true;

    }

    /**
     * Pairs the proxied Google task service with the error handler, which holds the unwrapped
     * implementation beneath the proxies.
     */
    public static class GoogleTaskServiceWithErrorHandlerRef {

        public final IGoogleTaskService googleTaskService;

        public final GoogleTaskServiceErrorHandler googleTaskServiceErrorHandler;

        public GoogleTaskServiceWithErrorHandlerRef(IGoogleTaskService googleTaskService,
                GoogleTaskServiceErrorHandler googleTaskServiceErrorHandler) {
            this.googleTaskService = googleTaskService;
            this.googleTaskServiceErrorHandler = googleTaskServiceErrorHandler;
        }

    }

}
