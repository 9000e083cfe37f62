/*
 * Creates a local task from a Google task that has no local counterpart. doApply maps the Google
 * parent and prior sibling ids to local ids and builds the task in the context's list. It copies
 * the deleted flag, backdates the timestamp, persists the task and registers it in the shared
 * context before announcing the creation. The follow-up is an UpdateLocalTaskAction over the same
 * pair.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.synchronization.notification.task.TaskCreatedNotification;
import de.velvelor.synchronization.service.impl.AbstractActionWithFollowupAction;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;

class CreateLocalTaskAction extends AbstractActionWithFollowupAction {

    private final ILocalTaskService      localTaskService;
    private final INotificationManager       notificationManager;
    

    public CreateLocalTaskAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);
        
        assert googleEntity != null;
        // Only the Google side may exist; doApply assigns localEntity.
        assert localEntity == null;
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
    protected ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createFollowupAction(
        TaskSynchronizer.SynchContext ctx) {
        return new UpdateLocalTaskAction(localEntity, googleEntity, localTaskService, notificationManager);
    }

    @Override
    protected boolean doApply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("CREATE_LOCAL_TASK from '" + googleEntity + "'");

        ParentAndPriorSiblingIdMapper.ParentAndPriorSiblingId<Long> parentAndPriorSibling = ParentAndPriorSiblingIdMapper.transformParentAndPriorSiblingId((IHierarchical) googleEntity,
            ctx.localTaskIdByGoogleTaskId, ctx.localTaskTree);

        // When the mapper returns null, both ids fall back to null.
        Long parentId = parentAndPriorSibling != null ? parentAndPriorSibling.parentId : null;
        Long priorSiblingId = parentAndPriorSibling != null ? parentAndPriorSibling.priorSiblingId : null;
        // create & add localTask
        localEntity = Transformer.createLocalTask(googleEntity, ctx.localTaskListId, parentId, priorSiblingId);
        localEntity.setDeleted(googleEntity.isDeleted());
        // Sets the local timestamp one second before Google's, so the Google copy stays the newer
        // one. For example, Google 50_000 gives local 49_000.
        localEntity.setLastModified(googleEntity.getLastModified() - 1000L);

        localTaskService.createTask(localEntity, false);
        // Registered after createTask, so the context receives the task as it was passed to the
        // service.
        ctx.insertLocalTask(localEntity);

        notificationManager.fireNotification(new TaskCreatedNotification(localEntity));

        return true;
    }
}
