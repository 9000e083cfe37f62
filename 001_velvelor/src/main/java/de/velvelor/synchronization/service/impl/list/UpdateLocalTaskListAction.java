/*
 * Overlays a local task list with the newer Google task list it is linked to, as one step of list
 * synchronization. The constructor checks that both sides exist, that neither is deleted, that
 * they share the Google id and that the local copy is strictly older. apply then copies the
 * fields, takes over the Google timestamp, persists the list and fires a notification.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.synchronization.notification.list.TaskListUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;

class UpdateLocalTaskListAction
    extends AbstractSynchAction<LocalTaskList, GoogleTaskList, TaskListSynchronizer.SynchContext> {

    private final ILocalTaskListService localTaskListService;
    private final INotificationManager  notificationManager;

    public UpdateLocalTaskListAction(LocalTaskList localEntity, GoogleTaskList googleEntity,
        ILocalTaskListService localTaskListService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);
        // These preconditions run only when assertions are enabled. For example, local
        // lastModified 40_000 against Google 45_000 passes, while equal values fail.
        assert localEntity != null;
        assert !localEntity.isDeleted();

        assert googleEntity != null;
        assert !googleEntity.isDeleted();

        assert localEntity.getGoogleId().equals(googleEntity.getId());
        assert localEntity.getLastModified() < googleEntity.getLastModified();

        assert localTaskListService != null;
        assert notificationManager != null;

        this.localTaskListService = localTaskListService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean apply(TaskListSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("UPDATE_LOCAL_TASK_LIST from '" + googleEntity + "'");

        Transformer.fillLocalTaskList(googleEntity, localEntity);
        // Copying the Google timestamp makes both sides equal, so the same pair no longer counts
        // as local-older afterwards.
        localEntity.setLastModified(googleEntity.getLastModified());

        localTaskListService.updateList(localEntity, false);

        notificationManager.fireNotification(new TaskListUpdatedNotification(localEntity));

        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
