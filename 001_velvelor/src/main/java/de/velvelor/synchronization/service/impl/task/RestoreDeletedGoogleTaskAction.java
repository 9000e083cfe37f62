/*
 * Brings back a Google task that was deleted there while the local copy is not deleted and is
 * newer. doApply restores the task through the service and takes the deleted flag and timestamp
 * from the restored result. It pushes local fields only when metadata differs, then stamps the
 * local task one second after Google, persists it and notifies. The follow-up is an
 * UpdateGoogleTaskAction over the same pair.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.notification.task.TaskLastModifiedTsUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractActionWithFollowupAction;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;

class RestoreDeletedGoogleTaskAction extends AbstractActionWithFollowupAction {

    private final IGoogleTaskService googleTaskService;
    private final ILocalTaskService  localTaskService;
    private final INotificationManager notificationManager;

    public RestoreDeletedGoogleTaskAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        IGoogleTaskService googleTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);

        assert localEntity != null;
        assert !localEntity.isDeleted();

        assert googleEntity != null;
        assert googleEntity.isDeleted();

        // The local copy must be strictly newer than Google's for the restore to apply.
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

        SLOG.info("RESTORE_DELETED_GOOGLE_TASK from '" + localEntity + "'");

        // restore the task
        GoogleTask restoredTask = googleTaskService.restoreDeletedTask(googleEntity.getListId(),
            googleEntity.getId());
        // The flag is taken from the service result rather than set to false, so the in-memory
        // flag matches what the server returned.
        googleEntity.setDeleted(restoredTask.isDeleted());
        googleEntity.setLastModified(restoredTask.getLastModified());

        // Skips the second service call when hasMetaDataChanged reports no difference.
        if (Transformer.hasMetaDataChanged(localEntity, googleEntity)) {
            Transformer.fillGoogleTask(localEntity, googleEntity);
            googleTaskService.updateTask(googleEntity.getListId(), googleEntity);
        }

        // update local task
        localEntity.setLastModified(googleEntity.getLastModified() + 1000L);

        // The local timestamp was just set from the restore result's timestamp plus one second, so
        // local stays the newer side. For example, 80_000 becomes 81_000.
        localTaskService.updateTask(localEntity, false);

        notificationManager.fireNotification(new TaskLastModifiedTsUpdatedNotification(localEntity));

        return true;
    }
}
