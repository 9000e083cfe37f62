/*
 * Applies a deletion made on Google to the local task when the Google copy is deleted and newer.
 * doApply flags the local task as deleted through the service, which moves its children. It
 * mirrors that flag in memory and the moves in the context's local tree, then notifies with the
 * moved tasks. Unlike a hard delete, the task stays in place with the flag set, and the follow-up
 * UpdateLocalTaskAction handles the pair.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.tree.TreeUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.synchronization.notification.task.TaskFlaggedAsDeletedNotification;
import de.velvelor.synchronization.service.impl.AbstractActionWithFollowupAction;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

class FlagLocalTaskAsDeletedAction extends AbstractActionWithFollowupAction {

    private final ILocalTaskService localTaskService;
    private final INotificationManager  notificationManager;

    public FlagLocalTaskAsDeletedAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);

        assert localEntity != null;
        assert !localEntity.isDeleted();

        assert googleEntity != null;
        assert googleEntity.isDeleted();

        // The Google copy must be strictly newer, for example local 30_000 against Google 35_000.
        assert localEntity.getLastModified() < googleEntity.getLastModified();

        assert localTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }

    @Override
    protected ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createFollowupAction(
        TaskSynchronizer.SynchContext ctx) {
        return new UpdateLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager);
    }

    @Override
    public boolean doApply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;
        SLOG.info("FLAG_LOCAL_TASK_AS_DELETED '" + localEntity + "'");

        List<LocalTask> movedTasks = localTaskService.flagTaskAsDeletedAndMoveChildren(localEntity.getId(), false);

        // The service receives only the id, so the in-memory entity is flagged separately for the
        // steps that follow.
        localEntity.setDeleted(true);

        if (XCollectionUtils.isNotEmpty(movedTasks)) {
            List<Long> movedTaskIds = movedTasks.stream().map(LocalTask::getId).collect(Collectors.toList());
            // Each moved child is re-hung using the flagged task's parent id and its own id before
            // their stored state is applied to the tree.
            ctx.localTaskTree.moveNodes(movedTaskIds, localEntity.getParentId(), localEntity.getId());

            TreeUtils.updateMovedTasksInTree(ctx.localTaskTree, movedTasks);
        }

        notificationManager.fireNotification(new TaskFlaggedAsDeletedNotification(localEntity, movedTasks));

        return true;
    }
}
