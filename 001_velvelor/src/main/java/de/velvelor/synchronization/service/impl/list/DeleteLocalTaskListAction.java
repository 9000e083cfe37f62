/*
 * Deletes a local task list that has no Google counterpart, removes it from the shared
 * SynchContext and fires a deleted notification carrying its id.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.synchronization.notification.list.TaskListDeletedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;

class DeleteLocalTaskListAction extends AbstractSynchAction<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    private final ILocalTaskListService localTaskListService;
    private final INotificationManager notificationManager;

    /**
     * The factory picks this for a local list whose googleId is set but which has no Google
     * counterpart, and for a never-synchronized list that is already marked deleted.
     */
    public DeleteLocalTaskListAction(final LocalTaskList localEntity,
                                     final GoogleTaskList googleEntity,
                                     final ILocalTaskListService localTaskListService,
                                     final INotificationManager notificationManager) {

        super(localEntity, googleEntity);

        assert localEntity != null;
        assert googleEntity == null;
        assert localTaskListService != null;
        assert notificationManager != null;

        this.localTaskListService = localTaskListService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean apply(final TaskListSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("DELETE_LOCAL_TASK_LIST '" + localEntity + "'");

        localTaskListService.deleteList(localEntity.getId(), true);
        // List.remove matches by equals; on an empty context list nothing is removed, and the
        // boolean result is ignored here.
        ctx.removeLocalTaskList(localEntity);

        // Only the id is sent, read from the in-memory entity after the database delete.
        notificationManager.fireNotification(new TaskListDeletedNotification(localEntity.getId()));

        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return true;
    }
}
