/*
 * Chooses, for one pairing of a local task and a Google task where either side may be null, the
 * synchronization action to run, or null when none is needed. When both tasks exist, their deleted
 * flags pick a pair of candidate actions, and the smaller lastModified timestamp picks which side
 * gets overwritten. When only one side exists, the result is a create or delete action. Every
 * action is handed the services it needs, which the constructor stores once.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.ISynchActionFactory;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.util.Objects;

public class TaskSynchActionFactory implements ISynchActionFactory<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> {

    private final ILocalTaskService localTaskService;
    private final IGoogleTaskService googleTaskService;
    private final INotificationManager notificationManager;

    public TaskSynchActionFactory(
            ILocalTaskService localTaskService,
            IGoogleTaskService googleTaskService,
            INotificationManager notificationManager
    ) {
        assert localTaskService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;
    }

    /**
     * The result is null when both arguments are null, or when both are present with equal
     * lastModified values. Objects.equals does that comparison, so two null timestamps also count
     * as equal. Only the timestamps decide whether an action is made; the task contents are not
     * compared here.
     */
    @Override
    public ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createSynchAction(LocalTask localEntity, GoogleTask googleEntity) {
        ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> action = null;

        if (localEntity != null && googleEntity != null) {
            if (!Objects.equals(localEntity.getLastModified(), googleEntity.getLastModified())) {
                if (!localEntity.isDeleted() && !googleEntity.isDeleted()) {
                    // Past the equality check, the side with the smaller timestamp is the one
                    // overwritten. Local 5000 and Google 7000 gives UpdateLocalTaskAction. Local
                    // 7000 and Google 5000 falls to the second operand, which matches the strict
                    // local-is-newer assertion in UpdateGoogleTaskAction.
                    action = (localEntity.getLastModified() < googleEntity.getLastModified())
                            ? new UpdateLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager)
                            : new UpdateGoogleTaskAction(localEntity, googleEntity, localTaskService, googleTaskService, notificationManager);
                }
                else
                if (localEntity.isDeleted() && !googleEntity.isDeleted()) {
                    // Only the local task is deleted: a newer Google task restores the local one,
                    // otherwise the local deletion is carried to Google.
                    action = (localEntity.getLastModified() < googleEntity.getLastModified())
                            ? new RestoreDeletedLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager)
                            : new FlagGoogleTaskAsDeletedAction(localEntity, googleEntity, localTaskService, googleTaskService, notificationManager);
                }
                else
                if (!localEntity.isDeleted() && googleEntity.isDeleted()) {
                    // Only the Google task is deleted: a newer Google deletion is mirrored
                    // locally, otherwise the newer local task restores the Google one.
                    action = (localEntity.getLastModified() < googleEntity.getLastModified())
                            ? new FlagLocalTaskAsDeletedAction(localEntity, googleEntity, localTaskService, notificationManager)
                            : new RestoreDeletedGoogleTaskAction(localEntity, googleEntity, localTaskService, googleTaskService, notificationManager);
                }
                else
                if (localEntity.isDeleted() && googleEntity.isDeleted()) {
                    // When both sides are deleted, the same update actions as for two live tasks
                    // carry the newer side's state to the older one.
                    action = (localEntity.getLastModified() < googleEntity.getLastModified())
                            ? new UpdateLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager)
                            : new UpdateGoogleTaskAction(localEntity, googleEntity, localTaskService, googleTaskService, notificationManager);
                }
            }
        }
        else
        if (localEntity != null && googleEntity == null) {
            // A local task that holds a Google id but came without a Google partner gets
            // DeleteLocalTaskAction, and one without a Google id gets CreateGoogleTaskAction; both
            // are built with the null googleEntity.
            if (localEntity.getGoogleId() != null) {
                action = new DeleteLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager);
            } else {
                action = new CreateGoogleTaskAction(localEntity, googleEntity, localTaskService, googleTaskService, notificationManager);
            }
        }
        else
        if (localEntity == null && googleEntity != null) {
            action = new CreateLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager);
        }

        return action;
    }
}
