/*
 * Pulls a newer Google task into its local partner. It translates the Google parent and prior
 * sibling into local ids, moves the local task through the service and in the context's local tree
 * when its place differs, and copies changed metadata into the local task and saves it. Unlike the
 * Google-side update, it leaves the local timestamp alone; TaskSynchronizer later copies Google's
 * timestamp onto it.
 */
package de.velvelor.synchronization.service.impl.task;

import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.synchronization.notification.task.TaskUpdatedNotification;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.synchronization.service.impl.Transformer;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

class UpdateLocalTaskAction extends AbstractSynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> {

    private final ILocalTaskService localTaskService;
    private final INotificationManager notificationManager;

    public UpdateLocalTaskAction(LocalTask localEntity, GoogleTask googleEntity, ILocalTaskService localTaskService, INotificationManager notificationManager) {
        super(localEntity, googleEntity);
        assert localEntity != null;
        assert googleEntity != null;
        // This matches the factory, which picks this action only when the Google timestamp is
        // strictly greater.
        assert localEntity.getLastModified() < googleEntity.getLastModified();
        assert localTaskService != null;
        assert notificationManager != null;

        this.localTaskService = localTaskService;
        this.notificationManager = notificationManager;
    }

    @Override
    public boolean apply(TaskSynchronizer.SynchContext ctx) {
        assert ctx != null;
        LocalTask localTask = getLocalEntity();
        GoogleTask googleTask = getGoogleEntity();

        SLOG.info("UPDATE_LOCAL_TASK '" + localTask + "' from '" + googleTask + "'");

        // The translation runs through localTaskIdByGoogleTaskId against the local tree. A null
        // result returns false before anything is changed.
        ParentAndPriorSiblingIdMapper.ParentAndPriorSiblingId<Long> parentAndPriorSibling =
                ParentAndPriorSiblingIdMapper.transformParentAndPriorSiblingId(googleTask, ctx.localTaskIdByGoogleTaskId, ctx.localTaskTree);
        if (parentAndPriorSibling == null) {
            return false;
        }
        Long destParentId = parentAndPriorSibling.parentId;
        Long destPriorSiblingId = parentAndPriorSibling.priorSiblingId;

        // process move
        boolean moved = false;
        if (CompareUtils.notEquals(localTask.getParentId(), destParentId) || CompareUtils.notEquals(localTask.getPriorSiblingId(), destPriorSiblingId)) {
            SLOG.info("Move local task '" + localTask.getId() + "' to '" + destParentId +"' and '" + destPriorSiblingId + "'");
            LocalTask movedTask = localTaskService.moveTask(localTask.getId(), destParentId, destPriorSiblingId, false);
            // Only the position is taken from the moved task. The tree move keeps later actions in
            // this run working against the new local layout.
            localTask.setPosition(movedTask.getPosition());
            ctx.localTaskTree.move(localTask.getId(), destParentId, destPriorSiblingId);
            moved = true;
        }

        // process changed meta data
        boolean changed = false;
        if (Transformer.hasMetaDataChanged(localTask, googleTask)) {
            SLOG.info("Update loca task meta data '" + localTask + "' from '" + googleTask + "'");
            // Metadata flows from Google into the local object, which is then saved through the
            // service.
            Transformer.fillLocalTask(googleTask, localTask);
            localTaskService.updateTask(localTask, false);
            changed = true;
        }

        if (moved || changed) {
            // The notification carries separate changed and moved flags, so listeners can tell a
            // metadata update from a move.
            notificationManager.fireNotification(new TaskUpdatedNotification(localTask, changed, moved));
        } else {
            SLOG.info("no change detected");
        }

        // Follows the same rule as UpdateGoogleTaskAction: true only when neither a move nor a
        // metadata update took place.
        return !moved && !changed;
    }

    @Override
    public boolean isDeleteAction() {
        return false;
    }
}
