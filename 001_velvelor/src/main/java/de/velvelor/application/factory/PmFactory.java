package de.velvelor.application.factory;

import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.dialog.MainViewPm;
import de.velvelor.application.dialog.StatusbarSectionPm;
import de.velvelor.application.dialog.ToolbarSectionPm;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.task.dialog.SearchSectionPm;
import de.velvelor.task.dialog.TaskActionsPm;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.tasklist.dialog.TaskListActionsPm;
import de.velvelor.tasklist.dialog.TaskListSectionPm;

/**
 * Creates *single instanced* PM objects.
 */
public class PmFactory {

    /**
     * Set only by Builder.build. Each further build replaces it, and PMs cached by the previous
     * factory are not reused.
     */
    private static PmFactory INSTANCE;

    protected final Cfg cfg;

    private TaskSectionPm taskSectionPm;
    private TaskListSectionPm tasklistSectionPm;
    private StatusbarSectionPm statusbarSectionPm;
    private SearchSectionPm searchSectionPm;
    private TaskActionsPm taskActionsPm;
    private TaskListActionsPm taskListActionsPm;
    private ToolbarSectionPm toolbarSectionPm;
    private MainViewPm mainViewPm;
    private ActionPmList allActions;

    /**
     * @return The singleton instance.
     */
    public static PmFactory instance() {
        // Fails until a Builder has run build(). The getters must not be reached before that,
        // including from view constructors.
        if (INSTANCE == null) {
            throw new IllegalStateException("No instance created yet!");
        }
        return INSTANCE;
    }

    /**
     * Protected so that Builder.createPmFactory can return a subclass.
     */
    protected PmFactory(final Cfg cfg) {
        assert cfg != null;
        this.cfg = cfg;
    }

    /**
     * Built once and cached. Toolbar actions are collected from the task, task list and main view
     * PMs in that order. The first call therefore creates those PMs and everything they depend on.
     */
    public ActionPmList getAllActions() {

        if (allActions == null) {
            allActions = new ActionPmList();
            allActions.addAll(getTaskActionsPm().getActions().getToolbarButtonActions());
            allActions.addAll(getTaskListActionsPm().getActions().getToolbarButtonActions());
            allActions.addAll(getMainViewPm().getActions().getToolbarButtonActions());
        }
        return allActions;

    }

    /**
     * @return The described PM.
     */
    public MainViewPm getMainViewPm() {
        // Task section and task list section are created before the main view, because its
        // constructor takes them.
        if (mainViewPm == null) {
            final TaskSectionPm taskSectionPm = getTaskSectionPm();
            final TaskListSectionPm taskListSectionPm = getTaskListSectionPm();

            mainViewPm = new MainViewPm(taskSectionPm, taskListSectionPm, cfg.serviceFactory.getPreferenceService(), cfg.accountHolder, cfg.serviceFactory.getSynchronizer());
        }
        return mainViewPm;
    }

    /**
     * @return The described PM.
     */
    public SearchSectionPm getSearchSectionPm() {
        if (searchSectionPm == null) {
            // Requires the task list section, whose selection it observes.
            searchSectionPm = new SearchSectionPm(getTaskListSectionPm().getTaskListSelection(), cfg.serviceFactory.getLocalTaskListService(), cfg.notificationManager, cfg.i18nPropertyHolder);
        }
        return searchSectionPm;
    }

    /**
     * @return The described PM.
     */
    public StatusbarSectionPm getStatusbarSectionPm() {
        if (statusbarSectionPm == null) {
            // Forces creation of the task section, and through it the task list section, because
            // the status bar listens to the task selection.
            statusbarSectionPm = new StatusbarSectionPm(cfg.accountHolder, cfg.i18nPropertyHolder, getTaskSectionPm().getTaskSelection());
        }
        return statusbarSectionPm;
    }

    /**
     * @return The described PM.
     */
    public TaskActionsPm getTaskActionsPm() {
        if (taskActionsPm == null) {
            // Pulls in the task section, the search section and the task list section. All of
            // these exist after the first call.
            taskActionsPm = new TaskActionsPm(getTaskSectionPm(), getSearchSectionPm(), getTaskListSectionPm().getTaskListSelection(), cfg.accountHolder.activeAccountProperty());
        }
        return taskActionsPm;
    }

    /**
     * @return The described PM.
     */
    public TaskListActionsPm getTaskListActionsPm() {
        if (taskListActionsPm == null) {
            taskListActionsPm = new TaskListActionsPm(getTaskListSectionPm(), cfg.accountHolder.activeAccountProperty());
        }
        return taskListActionsPm;
    }

    /**
     * @return The described PM.
     */
    public TaskListSectionPm getTaskListSectionPm() {
        // Takes no other PM, so it can be created first. The task section, search section and both
        // action PMs build on its selection.
        if (tasklistSectionPm == null) {
            TaskListSectionPm.Config pmCfg = new TaskListSectionPm.Config();
            pmCfg.accountService = cfg.serviceFactory.getAccountService();
            pmCfg.activeAccountHolder = cfg.accountHolder;
            pmCfg.localTaskListService = cfg.serviceFactory.getLocalTaskListService();
            pmCfg.notificationManager = cfg.serviceFactory.getNotificationManager();
            pmCfg.preferenceService = cfg.serviceFactory.getPreferenceService();
            pmCfg.synchronizationService = cfg.serviceFactory.getSynchronizationService();

            tasklistSectionPm = new TaskListSectionPm(pmCfg);
        }
        return tasklistSectionPm;
    }

    /**
     * @return The described PM.
     */
    public TaskSectionPm getTaskSectionPm() {
        if (taskSectionPm == null) {
            TaskSectionPm.Config pmCfg = new TaskSectionPm.Config();
            pmCfg.activeAccountHolder = cfg.accountHolder;
            pmCfg.i8nPropertyHolder = cfg.i18nPropertyHolder;
            pmCfg.localTaskSearchService = cfg.serviceFactory.getLocalTaskSearchService();
            pmCfg.localTaskService = cfg.serviceFactory.getLocalTaskService();
            pmCfg.localTaskListService = cfg.serviceFactory.getLocalTaskListService();
            pmCfg.localTaskTreeBuilderService = cfg.serviceFactory.getLocalTaskTreeBuilderService();
            pmCfg.notificationManager = cfg.serviceFactory.getNotificationManager();
            pmCfg.preferenceService = cfg.serviceFactory.getPreferenceService();
            pmCfg.synchronizationService = cfg.serviceFactory.getSynchronizationService();
            // Requires the task list section to exist before the task section, which gets its
            // selection from there.
            pmCfg.taskListSelection = getTaskListSectionPm().getTaskListSelection();

            taskSectionPm = new TaskSectionPm(pmCfg);
        }
        return taskSectionPm;
    }

    /**
     * @return The described PM.
     */
    public ToolbarSectionPm getToolbarSectionPm() {
        if (toolbarSectionPm == null) {
            // Calling getAllActions here means the first toolbar request also creates every action
            // PM and the main view.
            toolbarSectionPm = new ToolbarSectionPm(getAllActions(), cfg.serviceFactory.getNotificationManager(), cfg.serviceFactory.getPreferenceService());
        }
        return toolbarSectionPm;
    }

    /**
     * Builder class for constructing the factory object step-by-step.
     */
    public static class Builder {

        /** Configuration, which is assembled by this builder. */
        private final Cfg cfg = new Cfg();

        /**
         * @param activeAccountHolder The holder for the active account.
         * @return The builder itself.
         */
        public Builder activeAccountHolder(ActiveAccountHolder activeAccountHolder) {
            cfg.accountHolder = activeAccountHolder;
            return this;
        }

        /**
         * @return The created PmFactory instance.
         */
        public PmFactory build() {
            // The checks run only when the JVM has assertions enabled. Without them, a missing
            // setter call passes here and surfaces later as a null.
            cfg.assertInitialized();
            // Published before any PM is created, so getters reached through instance() work once
            // build returns.
            PmFactory.INSTANCE = createPmFactory(cfg);
            return PmFactory.INSTANCE;
        }

        /**
         * @param i18nPropertyHolder The holder for the language objects.
         * @return The builder itself.
         */
        public Builder i18nPropertyHolder(I18nPropertyHolder i18nPropertyHolder) {
            this.cfg.i18nPropertyHolder = i18nPropertyHolder;
            return this;
        }

        /**
         * @param notificationManager The manager for application-wide notifications.
         * @return The builder itself.
         */
        public Builder notificationManager(INotificationManager notificationManager) {
            cfg.notificationManager = notificationManager;
            return this;
        }

        /**
         * @param serviceFactory A factory providing all service objects.
         * @return The builder itself.
         */
        public Builder serviceFactory(ServiceFactory serviceFactory) {
            cfg.serviceFactory = serviceFactory;
            return this;
        }

        /**
         * Creates the end-product created by this builder. This can be overwritten to react dynamically on build-time.
         *
         * @param cfg The final config.
         * @return The PmFactory instance created on demand.
         */
        protected PmFactory createPmFactory(final Cfg cfg) {
            // Override point for returning a PmFactory subclass that receives the same config.
            return new PmFactory(cfg);
        }

    }

    /**
     * Structure, which describes all injected configuration needed for the PmFactory.
     */
    public static class Cfg {

        /** Factory providing all service objects. */
        public ServiceFactory serviceFactory;

        /** The current account holder, which holds the current account of the user. */
        public ActiveAccountHolder accountHolder;

        /** Manager for all application-wide notifications. */
        public INotificationManager notificationManager;

        /** Holder for resource bundles, which are used for the load of i18n strings. */
        public I18nPropertyHolder i18nPropertyHolder;

        /**
         * Checks all four fields, so every builder setter must have been called. Like other
         * asserts, this has no effect unless assertions are enabled.
         */
        void assertInitialized() {
            assert serviceFactory != null;
            assert accountHolder != null;
            assert notificationManager != null;
            assert i18nPropertyHolder != null;
        }

    }


}
