/*
 * Pushes a local task that has no Google counterpart to Google, then links the two. doApply maps
 * the local parent and prior sibling to Google ids through the context, builds and inserts the
 * Google task, and registers it in the shared context. It then writes the new Google id and a
 * timestamp back to the local task before notifying. createFollowupAction pairs the same two
 * entities in an UpdateGoogleTaskAction.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.notification.task.TaskUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractActionWithFollowupAction;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;

class CreateGoogleTaskAction extends AbstractActionWithFollowupAction {

    private final ILocalTaskService  localTaskService;
    private final IGoogleTaskService googleTaskService;
    private final INotificationManager notificationManager;

    public CreateGoogleTaskAction(LocalTask localEntity, GoogleTask googleEntity,
        ILocalTaskService localTaskService,
        IGoogleTaskService googleTaskService,
        INotificationManager notificationManager) {
        super(localEntity, googleEntity);

        assert localEntity != null;
        // The Google side must be absent; doApply creates it and assigns the googleEntity field.
        assert googleEntity == null;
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
    public boolean doApply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("CREATE_GOOGLE_TASK from '" + localEntity + "'");

        ParentAndPriorSiblingIdMapper.ParentAndPriorSiblingId<String> parentAndPriorSibling = ParentAndPriorSiblingIdMapper.transformParentAndPriorSiblingId((IHierarchical) localEntity,
            ctx.googleTaskIdByLocalTaskId, ctx.googleTaskTree);

        // When the mapper returns null, both ids stay null, the same as for a top-level first
        // task.
        String parentId = parentAndPriorSibling != null ? parentAndPriorSibling.parentId : null;
        String priorSiblingId = parentAndPriorSibling != null ? parentAndPriorSibling.priorSiblingId : null;

        // create & add googleTask
        googleEntity = Transformer.createGoogleTask(localEntity, parentId, priorSiblingId);
        // Carries the local deleted flag over, so a task already deleted locally is created as
        // deleted on Google.
        googleEntity.setDeleted(localEntity.isDeleted());

        googleTaskService.insertTask(ctx.googleTaskListId, googleEntity);
        // Registers the created task in the shared context together with the local id it came
        // from, after the insert has run.
        ctx.insertGoogleTask(googleEntity, localEntity.getId());

        // update local task
        localEntity.setGoogleId(googleEntity.getId());
        // Sets the local timestamp one second past Google's, so the local copy compares as the
        // newer one. For example, Google 50_000 gives local 51_000.
        localEntity.setLastModified(googleEntity.getLastModified() + 1000L);

        localTaskService.updateTask(localEntity, false);

        notificationManager.fireNotification(new TaskUpdatedNotification(localEntity, true, false));

        return true;
    }

    @Override
    protected ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createFollowupAction(TaskSynchronizer.SynchContext ctx) {
        return new UpdateGoogleTaskAction(localEntity, googleEntity, localTaskService, googleTaskService,
            notificationManager);
    }
}
