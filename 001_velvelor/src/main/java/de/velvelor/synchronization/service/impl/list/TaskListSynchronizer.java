/*
 * Runs one synchronization pass over the task lists of an account. It loads the local lists,
 * sorted by position, and all Google lists. LinkResolver, TaskListSynchActionFactory and
 * SynchActionListBuilder turn these into a list of actions, which SynchActionExecutor then runs.
 * Each action receives a SynchContext wrapping the loaded local list, so actions that create or
 * delete local lists change that same list.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.LinkResolver;
import de.velvelor.synchronization.service.impl.SynchActionExecutor;
import de.velvelor.synchronization.service.impl.SynchActionListBuilder;
import de.velvelor.synchronization.service.impl.SynchLogger;
import de.velvelor.taskandlist.AbstractTaskEntity;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;

public class TaskListSynchronizer {

    public static final Log SLOG = SynchLogger.LOG;

    private final ILocalTaskListService localTaskListService;
    private final INotificationManager notificationManager;
    private final IGoogleTaskService googleTaskService;

    public TaskListSynchronizer(final ILocalTaskListService localTaskListService,
                                final IGoogleTaskService googleTaskService,
                                final INotificationManager notificationManager) {
        assert localTaskListService != null;
        assert googleTaskService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.localTaskListService = localTaskListService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;
    }

    public List<ISynchAction<LocalTaskList, GoogleTaskList, SynchContext>> synchronizeTaskLists(
            final Long accountId, final ISynchronizationService.ISynchCallback synchCallback) throws IOException {
        assert accountId != null;

        List<LocalTaskList> localTaskLists = localTaskListService.getListsByAccount(accountId, null);
        // The list is sorted in place, so the service must return a mutable list.
        Collections.sort(localTaskLists, AbstractTaskEntity.POSITION_COMPARATOR_ASC);

        List<GoogleTaskList> googleTaskLists = googleTaskService.getAllLists();

        logBeginning(localTaskLists, googleTaskLists);

        LinkResolver<LocalTaskList, GoogleTaskList> linkResolver = new LinkResolver<>(localTaskLists, googleTaskLists);
        TaskListSynchActionFactory synchActionFactory = new TaskListSynchActionFactory(accountId, localTaskListService,
                googleTaskService, notificationManager);

        SynchActionListBuilder<LocalTaskList, GoogleTaskList, SynchContext> listBuilder =
                new SynchActionListBuilder<>(linkResolver, synchActionFactory);
        // Building only chooses actions; no local or Google data changes until the executor runs
        // them.
        List<ISynchAction<LocalTaskList, GoogleTaskList, SynchContext>> actions = listBuilder.createActionList(
                localTaskLists, googleTaskLists);

        SynchActionExecutor<LocalTaskList, GoogleTaskList, SynchContext> executor =
                new SynchActionExecutor<>(synchCallback);

        // Wraps the very list sorted above, not a copy.
        SynchContext ctx = new SynchContext(localTaskLists);

        try {
            // An IOException from any action reaches the caller; only a user cancellation is
            // caught, and the action list is returned in that case too.
            executor.executeOnceAssertAllCompleting(actions, ctx);
        } catch (SynchActionExecutor.CanceledByUserException e) {
            SLOG.info("the user canceled the synchronization");
        }

        return actions;
    }

    private void logBeginning(final List<LocalTaskList> localTaskLists, final List<GoogleTaskList> googleTaskLists) {
        if (SLOG.isDebugEnabled()) {
            SLOG.debug("--- local task lists ---");
            XCollectionUtils.prettyDebug(SLOG, localTaskLists);
            SLOG.debug("--- google task lists ---");
            XCollectionUtils.prettyDebug(SLOG, googleTaskLists);
        }
    }

    /**
     * Mutable state handed to every action of one pass, holding the current local task lists.
     */
    public static class SynchContext {

        private List<LocalTaskList> localEntities;

        public SynchContext(final List<LocalTaskList> localEntities) {
            super();

            this.localEntities = localEntities;
        }

        public void addLocalTaskList(final LocalTaskList localTaskList) {
            assert localTaskList != null;

            // When XCollectionUtils.isEmpty reports the list empty, a new ArrayList replaces the
            // field, and later additions no longer reach the list given to the constructor.
            if (XCollectionUtils.isEmpty(localEntities)) {
                localEntities = new ArrayList<>();
            }

            this.localEntities.add(localTaskList);
        }

        public boolean removeLocalTaskList(final LocalTaskList localTaskList) {
            assert localTaskList != null;

            // Returns false without changes when the list is empty; otherwise List.remove drops
            // the first element equal to the argument.
            if (XCollectionUtils.isNotEmpty(localEntities)) {
                return localEntities.remove(localTaskList);
            } else {
                return false;
            }
        }
    }
}
