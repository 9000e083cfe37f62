/*
 * Propagates a local deletion to Google when the local copy is deleted and newer. doApply deletes
 * the Google task, which moves its children, then reloads it to read the server's new timestamp.
 * It mirrors the child moves in the context's Google tree and stamps the local task one second
 * after Google before persisting and notifying. The follow-up is an UpdateGoogleTaskAction over
 * the same pair.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.tree.TreeUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.notification.task.TaskLastModifiedTsUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractActionWithFollowupAction;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

class FlagGoogleTaskAsDeletedAction extends AbstractActionWithFollowupAction {

    private final IGoogleTaskService googleTaskService;
    private final ILocalTaskService  localTaskService;
    private final INotificationManager notificationManager;

    public FlagGoogleTaskAsDeletedAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        IGoogleTaskService googleTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);

        assert localEntity != null;
        assert localEntity.isDeleted();

        assert googleEntity != null;
        assert !googleEntity.isDeleted();

        // The local copy must be strictly newer than Google's, for example 60_000 against 55_000.
        assert localEntity.getLastModified() > googleEntity.getLastModified();

        assert localTaskService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }

    @Override
    protected ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createFollowupAction(
        TaskSynchronizer.SynchContext ctx) {
        return new UpdateGoogleTaskAction(localEntity, googleEntity, localTaskService, googleTaskService,
            notificationManager);
    }

    @Override
    public boolean doApply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("FLAG_GOOGLE_TASK_AS_DELETED '" + googleEntity + "'");

        List<GoogleTask> movedTasks = googleTaskService.deleteTaskAndMoveChildren(ctx.googleTaskListId,
            googleEntity.getId());

        // The reload comes after the delete, so the timestamp read reflects the deletion on the
        // server.
        GoogleTask googleEntityReloaded = googleTaskService.getTask(googleEntity.getListId(), googleEntity.getId());

        // Only the flag and the timestamp are taken from the reloaded copy; the rest of
        // googleEntity stays as held in memory.
        googleEntity.setDeleted(true);
        googleEntity.setLastModified(googleEntityReloaded.getLastModified());

        // The tree is touched only when the service reported moved children.
        if (XCollectionUtils.isNotEmpty(movedTasks)) {
            List<String> movedTaskIds = movedTasks.stream().map(AbstractGoogleEntity::getId).collect(Collectors.toList());
            // The moved ids are passed with the deleted task's parent id and its own id, then
            // their stored state is applied to the tree.
            ctx.googleTaskTree.moveNodes(movedTaskIds, googleEntity.getParentId(), googleEntity.getId());

            TreeUtils.updateMovedTasksInTree(ctx.googleTaskTree, movedTasks);
        }

        // Sets the local timestamp one second past Google's, so the local copy stays the newer
        // side. For example, 70_000 gives 71_000.
        localEntity.setLastModified(googleEntity.getLastModified() + 1000L);
        localTaskService.updateTask(localEntity, false);

        notificationManager.fireNotification(new TaskLastModifiedTsUpdatedNotification(localEntity));

        return true;
    }
}
