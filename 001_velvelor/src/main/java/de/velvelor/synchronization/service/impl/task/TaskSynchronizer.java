/*
 * Synchronizes one local task list with one Google task list. Each list is fetched, built into a
 * tree and flattened back into an ordered list. LinkResolver and TaskSynchActionFactory turn the
 * two ordered lists into a list of actions, and SynchActionExecutor runs those actions against a
 * SynchContext. The SynchContext shares both trees and two id maps between the actions, and the
 * actions update them as tasks are moved, inserted or removed. After the run, each completed
 * non-delete action has its local task take the Google task's lastModified, which is saved and
 * announced through the notification manager.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.tree.Tree;
import de.velvelor.base.tree.TreeUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XLogUtils;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.notification.task.TaskLastModifiedTsUpdatedNotification;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.LinkResolver;
import de.velvelor.synchronization.service.impl.SynchActionExecutor;
import de.velvelor.synchronization.service.impl.SynchActionListBuilder;
import de.velvelor.synchronization.service.impl.SynchLogger;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class TaskSynchronizer {
    public static final Log SLOG = SynchLogger.LOG;

    private final IGoogleTaskService googleTaskService;
    private final ILocalTaskService localTaskService;
    private final INotificationManager notificationManager;
    private final TaskSynchActionFactory taskSynchActionFactory;

    public TaskSynchronizer(
            IGoogleTaskService googleTaskService,
            ILocalTaskService localTaskService,
            INotificationManager notificationManager
    ) {
        assert localTaskService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;

        // The factory is built once and gets the same three services, so every action of every run
        // works against these instances.
        taskSynchActionFactory = new TaskSynchActionFactory(localTaskService, googleTaskService, notificationManager);
    }

    /**
     * Both list ids must be non-null. An IOException from fetching or from an action propagates to
     * the caller. A cancellation by the user is caught and only logged, and in that case no
     * timestamps are copied for any action, not even for those already applied.
     */
    public void synchronizeTasks(Long localTaskListId, String googleTaskListId, ISynchronizationService.ISynchCallback synchCallback) throws IOException {
        assert localTaskListId != null;
        assert googleTaskListId != null;

        // fetch and sort local tasks
        List<LocalTask> allLocalTasks = localTaskService.getTasksByListId(localTaskListId, null);
        // Building a tree and flattening it with TreeUtils gives the ordered list that the actions
        // are created from, while the unflattened list still goes to LinkResolver.
        Tree<Long, Long, LocalTask> localTaskTree = new Tree<>(allLocalTasks, true);
        List<LocalTask> allLocalTasksSorted = TreeUtils.treeToItemList(localTaskTree, true, false);

        // fetch and sort Google tasks
        List<GoogleTask> allGoogleTasks = googleTaskService.getTasksByListId(googleTaskListId, true);
        Tree<String, String, GoogleTask> googleTaskTree = new Tree<>(allGoogleTasks, true);
        List<GoogleTask> allGoogleTasksSorted = TreeUtils.treeToItemList(googleTaskTree, true, false);

        // only for logging
        logBeginning(allLocalTasksSorted, allGoogleTasksSorted, localTaskTree, googleTaskTree);

        // The context receives the same tree instances that were built above, so moves and inserts
        // done by actions change these trees directly.
        SynchContext ctx = new SynchContext(localTaskListId, localTaskTree, googleTaskListId, googleTaskTree);
        LinkResolver<LocalTask, GoogleTask> linkResolver = new LinkResolver<>(allLocalTasks, allGoogleTasks);
        SynchActionListBuilder<LocalTask, GoogleTask, SynchContext> synchActionListBuilder = new SynchActionListBuilder<>(linkResolver, taskSynchActionFactory);

        // create action list
        List<ISynchAction<LocalTask, GoogleTask, SynchContext>> actions = synchActionListBuilder.createActionList(allLocalTasksSorted, allGoogleTasksSorted);

        // evaluate actions and update last modified if finished
        SynchActionExecutor<LocalTask, GoogleTask, SynchContext> executor = new SynchActionExecutor<>(synchCallback);
        try {
            SLOG.info("--- Execute Actions ---");
            // executeUntilAllCompleted returns the actions that did not complete; it throws
            // CanceledByUserException instead of returning when the user stops the run.
            List<ISynchAction<LocalTask, GoogleTask, SynchContext>> unfinished = executor.executeUntilAllCompleted(actions, ctx);

            // for applied actions: set last_modified in local task to value of Google task
            for (ISynchAction<LocalTask, GoogleTask, SynchContext> action: actions) {
                if (!unfinished.contains(action)) {
                    if (!action.isDeleteAction()) {
                        action.getLocalEntity().setLastModified(action.getGoogleEntity().getLastModified());
                        localTaskService.updateTask(action.getLocalEntity(), false);
                        // The notification tells listeners that only the local timestamp was
                        // rewritten.
                        notificationManager.fireNotification(new TaskLastModifiedTsUpdatedNotification(action.getLocalEntity()));
                    }
                }
            }
        }
        catch (SynchActionExecutor.CanceledByUserException e) {
            // Reached only through cancellation, so the timestamp loop above did not run.
            SLOG.info("the user canceled the synchronization");
        }
    }

    /**
     * Dumps both flat lists and both trees, but only when info logging is enabled, so the
     * formatting cost is paid only when it will be used.
     */
    private void logBeginning(List<LocalTask> localTasks, List<GoogleTask> googleTasks, Tree<Long, Long, LocalTask> localTaskTree, Tree<String, String, GoogleTask> googleTaskTree) {
        if (SLOG.isInfoEnabled()) {
            SLOG.debug("--- local tasks ---");
            XCollectionUtils.prettyInfo(SLOG, localTasks);

            SLOG.debug("--- google tasks ---");
            XCollectionUtils.prettyInfo(SLOG, googleTasks);

            SLOG.info("--- local task tree ---");
            TreeUtils.prettyLog(localTaskTree, SLOG, XLogUtils.LogLevel.INFO);

            SLOG.info("--- google task tree ---");
            TreeUtils.prettyLog(googleTaskTree, SLOG, XLogUtils.LogLevel.INFO);
        }
    }

    /**
     * Holds the state that all actions of one run share: both trees and two maps that link local
     * ids to Google ids. The insert and remove methods update the trees and the maps together.
     */
    public static class SynchContext {
        public final Long localTaskListId;
        public final String googleTaskListId;
        public final Tree<Long, Long, LocalTask> localTaskTree;
        public final Tree<String, String, GoogleTask> googleTaskTree;
        /**
         * Google id to local id. This map is filled only for local tasks that hold a Google id,
         * plus any pairs inserted during the run.
         */
        public final Map<String, Long> localTaskIdByGoogleTaskId = new HashMap<>();
        /**
         * Local id to Google id. fillIndices stores a null value for a local task that has no
         * Google id yet.
         */
        public final Map<Long, String> googleTaskIdByLocalTaskId = new HashMap<>();

        public SynchContext(Long localTaskListId, Tree<Long, Long, LocalTask> localTaskTree, String googleTaskListId, Tree<String, String, GoogleTask> googleTaskTree) {
            this.localTaskListId = localTaskListId;
            this.localTaskTree = localTaskTree;
            this.googleTaskListId = googleTaskListId;
            this.googleTaskTree = googleTaskTree;

            // Both maps are built from the local tasks' googleId fields alone; the Google tree is
            // not scanned.
            fillIndices(TreeUtils.treeToItemList(localTaskTree, true, false));
        }

        // keep tree and mappings up to date
        public void insertGoogleTask(GoogleTask googleTask, Long localTaskId) {
            // Adds a newly created Google task to the tree and links it in both directions to the
            // given local id.
            googleTaskTree.insert(googleTask);

            localTaskIdByGoogleTaskId.put(googleTask.getId(), localTaskId);
            googleTaskIdByLocalTaskId.put(localTaskId, googleTask.getId());
        }

        // keep tree and mappings up to date
        public void insertLocalTask(LocalTask localTask) {
            localTaskTree.insert(localTask);

            // Links by the local task's own googleId. If that id is null, the HashMap takes null
            // as a key.
            localTaskIdByGoogleTaskId.put(localTask.getGoogleId(), localTask.getId());
            googleTaskIdByLocalTaskId.put(localTask.getId(), localTask.getGoogleId());
        }

        // keep tree and mappings up to date
        public void removeLocalTask(LocalTask localTask) {
            localTaskTree.deleteNodeAndMoveChildren(localTask.getId());

            // Only a non-null Google id has an entry in the reverse map to remove.
            if (localTask.getGoogleId() != null) {
                localTaskIdByGoogleTaskId.remove(localTask.getGoogleId());
            }
            googleTaskIdByLocalTaskId.remove(localTask.getId());
        }

        private void fillIndices(List<LocalTask> localTasks) {
            if (XCollectionUtils.isNotEmpty(localTasks)) {
                for (LocalTask task: localTasks) {
                    // Every local id gets an entry, even when its Google id is null, while the
                    // reverse map gets only linked tasks.
                    googleTaskIdByLocalTaskId.put(task.getId(), task.getGoogleId());
                    if (task.getGoogleId() != null) {
                        localTaskIdByGoogleTaskId.put(task.getGoogleId(), task.getId());
                    }
                }
            }
        }
    }
}
