package de.velvelor.synchronization.service.impl.list;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.ISynchActionFactory;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.Objects;

/**
 * Picks one action per pair of local and Google task list. Either side may be null, and if both
 * are null the pair gets a DoNothingAction.
 */
public class TaskListSynchActionFactory implements ISynchActionFactory<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    private final ILocalTaskListService localTaskListService;
    private final IGoogleTaskService googleTaskService;
    private final INotificationManager notificationManager;
    private final Long accountId;

    public TaskListSynchActionFactory(final Long accountId,
                                      final ILocalTaskListService localTaskListService,
                                      final IGoogleTaskService googleTaskService,
                                      final INotificationManager notificationManager) {

        assert accountId != null;
        assert localTaskListService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.accountId = accountId;
        this.localTaskListService = localTaskListService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public ISynchAction<LocalTaskList, GoogleTaskList, TaskListSynchronizer.SynchContext> createSynchAction(final LocalTaskList localEntity,
                                                                                                            final GoogleTaskList googleEntity) {
        ISynchAction<LocalTaskList, GoogleTaskList, TaskListSynchronizer.SynchContext> action = null;

        // both local and google task list exist
        if ((localEntity != null) && (googleEntity != null)) {
            if (!localEntity.isDeleted()) {
                // check, if the last modified values are the same
                if (Objects.equals(localEntity.getLastModified(), googleEntity.getLastModified())) {
                    // if they are the same, verify that everything else is also the same
                    if (!Objects.equals(localEntity.getName(), googleEntity.getName())) {
                        // decrement the lastModified by some millisecs so the Google version overrides the local one
                        localEntity.setLastModified(localEntity.getLastModified() - 10);
                        // Example: both sides at 5000 with different names. Local becomes 4990, so
                        // Google is strictly newer and its name overwrites the local one. This
                        // mutates the local entity in memory before the action runs.
                        action = new UpdateLocalTaskListAction(localEntity, googleEntity, localTaskListService,
                                notificationManager);
                    }
                // otherwise check, which entity is newer, because only this one overrides the other
                } else if (localEntity.getLastModified() < googleEntity.getLastModified()) {
                    // Google is strictly newer here.
                    action = new UpdateLocalTaskListAction(localEntity, googleEntity, localTaskListService,
                            notificationManager);
                } else {
                    // Local is strictly newer here, because equal timestamps are handled above.
                    // This matches the precondition asserted by UpdateGoogleTaskListAction.
                    action = new UpdateGoogleTaskListAction(localEntity, googleEntity, localTaskListService,
                            googleTaskService, notificationManager);
                }
            } else {
                // if the local task list is marked as deleted, it overrides in any case what's inside google
                action = new DeleteGoogleTaskListAction(localEntity, googleEntity, localTaskListService,
                        googleTaskService);
            }

        // only local task list exists
        } else if ((localEntity != null) && (googleEntity == null)) {
            // if the local task list has already a googleId, it doesn't exists anymore on the server, so delete
            if (localEntity.getGoogleId() != null) {
                // A googleId with no Google list means the list was removed on Google. The local
                // list is deleted even if it has newer local edits.
                action = new DeleteLocalTaskListAction(localEntity, googleEntity, localTaskListService,
                        notificationManager);
            } else {
                // if there exist no googleId, but the list is marked as deleted, delete it from the database
                if (!localEntity.isDeleted()) {
                    action = new CreateGoogleTaskListAction(localEntity, googleEntity, localTaskListService,
                            googleTaskService, notificationManager);
                } else {
                    action = new DeleteLocalTaskListAction(localEntity, googleEntity, localTaskListService,
                            notificationManager);
                }
            }

        // only google task list exists
        } else if ((localEntity == null) && (googleEntity != null)) {
            // it is not possible, that a google task list marked as deleted appears here
            if (googleEntity.isDeleted()) {
                // Throwing here aborts building the whole action list for this run.
                throw new IllegalArgumentException("Google task list '" + googleEntity + "' is marked as delted. " +
                        "This should never happen cause there is no way to load a deleted task list from the Google " +
                        "server.");
            } else {
                action = new CreateLocalTaskListAction(localEntity, googleEntity, accountId, localTaskListService,
                        notificationManager);
            }
        }

        // Covers pairs with equal timestamps and equal names.
        if (action == null) {
            action = new DoNothingAction(localEntity, googleEntity);
        }

        return action;
    }
}
