/*
 * Pushes a newer local task list to its Google counterpart. The local name is copied onto the
 * Google entity and Google is updated. Google's lastModified is then copied back and persisted
 * locally, and an update notification fires.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.notification.list.TaskListUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;

class UpdateGoogleTaskListAction extends AbstractSynchAction<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    private final ILocalTaskListService localTaskListService;
    private final IGoogleTaskService googleTaskService;
    private final INotificationManager notificationManager;

    public UpdateGoogleTaskListAction(final LocalTaskList localEntity,
                                      final GoogleTaskList googleEntity,
                                      final ILocalTaskListService localTaskListService,
                                      final IGoogleTaskService googleTaskService,
                                      final INotificationManager notificationManager) {

        super(localEntity, googleEntity);

        // These preconditions hold only with assertions enabled: neither side is deleted, googleId
        // is non-null and equals the Google id, and local lastModified is strictly greater. The
        // factory reaches this when the timestamps differ and the local one is not smaller, for
        // example local 2000 against Google 1500.
        assert localEntity != null;
        assert !localEntity.isDeleted();
        assert googleEntity != null;
        assert !googleEntity.isDeleted();
        assert localEntity.getGoogleId().equals(googleEntity.getId());
        assert localEntity.getLastModified() > googleEntity.getLastModified();
        assert localTaskListService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.localTaskListService = localTaskListService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean apply(final TaskListSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("UPDATE_GOOGLE_TASK_LIST from '" + localEntity + "'");

        // Only the name is transferred, since fillGoogleTaskList copies nothing else.
        Transformer.fillGoogleTaskList(localEntity, googleEntity);

        // update the task list at google
        googleTaskService.updateList(googleEntity);

        // update the local lastModified db entry
        localEntity.setLastModified(googleEntity.getLastModified());
        // Persists Google's lastModified, read after updateList, so both sides match and the next
        // pass, with equal names, picks no action.
        localTaskListService.updateList(localEntity, false);

        notificationManager.fireNotification(new TaskListUpdatedNotification(localEntity));

        // Always true; an IOException from either service call propagates before the notification
        // is sent.
        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
