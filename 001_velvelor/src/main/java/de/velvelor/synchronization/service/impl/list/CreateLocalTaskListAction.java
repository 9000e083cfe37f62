/*
 * Creates a local task list from a Google list that has no local counterpart. The new list is
 * stored for the given account, added to the shared SynchContext and announced with a created
 * notification.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.synchronization.notification.list.TaskListCreatedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;

class CreateLocalTaskListAction extends AbstractSynchAction<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    private final Long accountId;
    private final ILocalTaskListService localTaskListService;
    private final INotificationManager notificationManager;

    /**
     * localEntity must be null on entry and is built in apply, with accountId as the owner of the
     * new list.
     */
    public CreateLocalTaskListAction(final LocalTaskList localEntity,
                                     final GoogleTaskList googleEntity,
                                     final Long accountId,
                                     final ILocalTaskListService localTaskListService,
                                     final INotificationManager notificationManager) {

        super(localEntity, googleEntity);

        assert localEntity == null;
        assert googleEntity != null;
        assert accountId != null;
        assert localTaskListService != null;
        assert notificationManager != null;

        this.accountId = accountId;
        this.localTaskListService = localTaskListService;
        this.notificationManager = notificationManager;
    }

    /**
     * If createList throws, neither the context nor any listener sees the new list.
     */
    @Override
    public boolean apply(final TaskListSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("CREATE_LOCAL_TASK_LIST from '" + googleEntity + "'");

        // create the local task list
        localEntity = Transformer.createLocalTaskList(googleEntity, accountId, null);
        // With the same lastModified on both sides, the next factory run only compares names.
        localEntity.setLastModified(googleEntity.getLastModified());
        localTaskListService.createList(localEntity, false);
        // Keeps the context's list, which starts as the list the synchronizer loaded, in step with
        // the database after the insert.
        ctx.addLocalTaskList(localEntity);

        notificationManager.fireNotification(new TaskListCreatedNotification(localEntity));

        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
