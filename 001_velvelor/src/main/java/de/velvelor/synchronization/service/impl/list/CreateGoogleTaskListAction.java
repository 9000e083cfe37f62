/*
 * Pushes a local task list that has no Google counterpart to Google. apply converts the list and
 * inserts it through the Google service. It then writes the resulting Google id and lastModified
 * back into the local list, persists that and fires an update notification.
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

class CreateGoogleTaskListAction extends AbstractSynchAction<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    private final ILocalTaskListService localTaskListService;
    private final IGoogleTaskService googleTaskService;
    private final INotificationManager notificationManager;

    /**
     * The Google side must be null on entry; apply assigns the inherited googleEntity field
     * itself.
     */
    public CreateGoogleTaskListAction(final LocalTaskList localEntity,
                                      final GoogleTaskList googleEntity,
                                      final ILocalTaskListService localTaskListService,
                                      final IGoogleTaskService googleTaskService,
                                      final INotificationManager notificationManager) {
        super(localEntity, googleEntity);

        assert localEntity != null;
        assert googleEntity == null;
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

        SLOG.info("CREATE_GOOGLE_TASK_LIST from '" + localEntity + "'");

        // create the google task list on the Google servers
        googleEntity = Transformer.createGoogleTaskList(localEntity);
        // Must run before the two reads below, which take the id and lastModified from the Google
        // entity once the insert has returned; if it throws, the local list keeps no googleId.
        googleTaskService.insertList(googleEntity);

        // saving the UId of the created google list
        localEntity.setGoogleId(googleEntity.getId());
        // Copying Google's lastModified makes both timestamps equal, so on the next pass
        // TaskListSynchActionFactory sees equal values and, with equal names, chooses no action.
        localEntity.setLastModified(googleEntity.getLastModified());
        localTaskListService.updateList(localEntity, false);

        notificationManager.fireNotification(new TaskListUpdatedNotification(localEntity));

        // Always true; failures surface only as exceptions from the service calls.
        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
