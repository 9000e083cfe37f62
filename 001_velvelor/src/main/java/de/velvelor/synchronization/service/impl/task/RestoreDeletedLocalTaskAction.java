/*
 * Restores a locally deleted task when the Google copy is not deleted and is newer. doApply clears
 * the deletion through the service and in memory, copies Google's fields when metadata differs and
 * persists them, then notifies. doApply itself sets no timestamp; the follow-up is an
 * UpdateLocalTaskAction. Once the retry limit is reached, the local timestamp is aligned with
 * Google's.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.synchronization.notification.task.TaskRestoredNotification;
import de.velvelor.synchronization.service.impl.AbstractActionWithFollowupAction;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;

class RestoreDeletedLocalTaskAction extends AbstractActionWithFollowupAction {

    private final ILocalTaskService localTaskService;
    private final INotificationManager  notificationManager;

    public RestoreDeletedLocalTaskAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);

        assert localEntity != null;
        assert localEntity.isDeleted();

        assert googleEntity != null;
        assert !googleEntity.isDeleted();

        // The Google copy must be strictly newer, for example local 20_000 against Google 25_000.
        assert googleEntity.getLastModified() > localEntity.getLastModified();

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
    public boolean doApply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("RESTORE_DELETED_LOCAL_TASK from '" + googleEntity + "'");

        localTaskService.restoreDeletedTask(localEntity.getId(), false, false);
        // The service gets only the id, so the in-memory copy is cleared here for the metadata
        // check and the notification.
        localEntity.setDeleted(false);

        if (Transformer.hasMetaDataChanged(localEntity, googleEntity)) {
            Transformer.fillLocalTask(googleEntity, localEntity);
            localTaskService.updateTask(localEntity, false);
        }

        notificationManager.fireNotification(new TaskRestoredNotification(localEntity));

        return true;
    }

    @Override
    protected ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createFollowupAction(
        TaskSynchronizer.SynchContext ctx) {
        return new UpdateLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager);
    }

    @Override
    public void reachedMaximumNumbersOfRetries() {
        super.reachedMaximumNumbersOfRetries();

        // Runs after the inherited handling. Equal timestamps, for example both 25_000, mean
        // neither side counts as newer afterwards, and the value is persisted.
        localEntity.setLastModified(googleEntity.getLastModified());
        localTaskService.updateTask(localEntity, false);
    }
}
