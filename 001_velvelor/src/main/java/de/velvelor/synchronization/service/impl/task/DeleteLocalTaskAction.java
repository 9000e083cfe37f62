/*
 * Removes a local task whose Google counterpart no longer exists. apply asks the service to delete
 * the task and relocate its children, then drops the task from the shared context. It applies the
 * relocations to the context's local tree and sends a notification listing the moved tasks. It
 * reports itself as a delete action.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.tree.TreeUtils;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.synchronization.notification.task.TaskDeletedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;
import java.util.List;

class DeleteLocalTaskAction extends AbstractSynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> {

    private final ILocalTaskService localTaskService;
    private final INotificationManager  notificationManager;

    public DeleteLocalTaskAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);
        assert localEntity != null;
        // There is no Google side: this action applies only to tasks with nothing left on Google.
        assert googleEntity == null;
        assert localTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean apply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        LocalTask localTask = localEntity;
        SLOG.info("DELETE_LOCAL_TASK '" + localTask + "'");

        List<LocalTask> movedTasks = localTaskService.deleteTaskAndMoveChildren(localTask.getId(), false);

        ctx.removeLocalTask(localTask);
        // The list returned by the service drives this update; without it the context tree would
        // keep the children at their old position under the removed task.
        TreeUtils.updateMovedTasksInTree(ctx.localTaskTree, movedTasks);

        notificationManager.fireNotification(new TaskDeletedNotification(localTask, movedTasks));

        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return true;
    }
}
