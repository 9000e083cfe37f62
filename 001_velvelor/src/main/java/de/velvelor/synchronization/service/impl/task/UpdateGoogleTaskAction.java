/*
 * Pushes a newer local task onto its Google partner. First it translates the local parent and
 * prior sibling into Google ids. If the Google task sits elsewhere, it is moved on Google and in
 * the context's Google tree. Changed metadata is then copied into the Google task and sent with an
 * update. After any change, the local timestamp is set past Google's and saved, so the local task
 * stays the newer side.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.notification.task.TaskLastModifiedTsUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.io.IOException;

class UpdateGoogleTaskAction extends AbstractSynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> {

    private final IGoogleTaskService googleTaskService;
    private final ILocalTaskService localTaskService;
    private final INotificationManager notificationManager;

    public UpdateGoogleTaskAction(LocalTask localEntity, GoogleTask googleEntity, ILocalTaskService localTaskService, IGoogleTaskService googleTaskService, INotificationManager notificationManager) {
        super(localEntity, googleEntity);
        assert localEntity != null;
        assert googleEntity != null;
        // This holds because the factory picks this action only when the local timestamp is
        // strictly greater.
        assert localEntity.getLastModified() > googleEntity.getLastModified();
        assert localTaskService != null;
        assert googleTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.googleTaskService = googleTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean apply(TaskSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("UPDATE_GOOGLE_TASK '" + googleEntity + "' from '" + localEntity + "'");

        // Translates the local parent and prior sibling through googleTaskIdByLocalTaskId against
        // the Google tree. When that yields null, the method returns false without moving or
        // updating anything.
        ParentAndPriorSiblingIdMapper.ParentAndPriorSiblingId<String> parentAndPriorSibling =
                ParentAndPriorSiblingIdMapper.transformParentAndPriorSiblingId((IHierarchical) localEntity, ctx.googleTaskIdByLocalTaskId, ctx.googleTaskTree);
        if (parentAndPriorSibling == null) {
            return false;
        }
        String destParentId = parentAndPriorSibling.parentId;
        String destPriorSiblingId = parentAndPriorSibling.priorSiblingId;

        // process move
        boolean moved = false;
        if (CompareUtils.notEquals(googleEntity.getParentId(), destParentId) || CompareUtils.notEquals(googleEntity.getPriorSiblingId(), destPriorSiblingId)) {
            SLOG.info("Move Google task '" + googleEntity.getId() + "' to '" + destParentId +"' and '" + destPriorSiblingId + "'");
            GoogleTask movedTask = googleTaskService.moveTask(ctx.googleTaskListId, googleEntity.getId(), destParentId, destPriorSiblingId);
            // The lastModified and position come from the service's returned task, so the entity
            // matches Google after the move and the metadata update that follows sends these
            // values.
            googleEntity.setLastModified(movedTask.getLastModified());
            googleEntity.setPosition(movedTask.getPosition());
            // Mirrors the move in the shared tree so that later actions in this run map parents
            // and siblings against the new layout.
            ctx.googleTaskTree.move(googleEntity.getId(), destParentId, destPriorSiblingId);

            moved = true;
        }

        // process changed meta data
        boolean changed = false;
        if (Transformer.hasMetaDataChanged(localEntity, googleEntity)) {
            SLOG.info("Update Google task meta data '" + googleEntity + "' from '" + localEntity + "'");
            Transformer.fillGoogleTask(localEntity, googleEntity);
            googleTaskService.updateTask(ctx.googleTaskListId, googleEntity);
            changed = true;
        }

        if (moved || changed) {
            // For example, Google 10000 gives local 11000, which keeps the local side newer. A
            // later factory call on this pair would therefore choose UpdateGoogleTaskAction again,
            // not an update that overwrites the local task.
            localEntity.setLastModified(googleEntity.getLastModified() + 1000L);
            localTaskService.updateTask(localEntity, false);
            notificationManager.fireNotification(new TaskLastModifiedTsUpdatedNotification(localEntity));
        } else {
            SLOG.info("no change detected");
        }

        // Returns true only when nothing was moved or changed; after any change, or when the
        // mapping failed, it returns false.
        return !moved && !changed;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
