/*
 * Removes a task list on both sides when the local copy is marked deleted: first on Google by its
 * Google id, then in the local database by its local id.
 */
package de.velvelor.synchronization.service.impl.list;

import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.service.impl.AbstractSynchAction;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;

class DeleteGoogleTaskListAction extends AbstractSynchAction<LocalTaskList, GoogleTaskList,
        TaskListSynchronizer.SynchContext> {

    private final ILocalTaskListService localTaskListService;
    private final IGoogleTaskService googleTaskService;

    public DeleteGoogleTaskListAction(final LocalTaskList localEntity,
                                      final GoogleTaskList googleEntity,
                                      final ILocalTaskListService localTaskListService,
                                      final IGoogleTaskService googleTaskService) {

        super(localEntity, googleEntity);

        // With assertions enabled, the local list must be marked deleted and have a strictly
        // larger lastModified than the Google list.
        assert localEntity != null;
        assert localEntity.isDeleted();
        assert googleEntity != null;
        assert localEntity.getLastModified() > googleEntity.getLastModified();
        assert localTaskListService != null;
        assert googleTaskService != null;

        this.localTaskListService = localTaskListService;
        this.googleTaskService = googleTaskService;
    }

    /**
     * Unlike DeleteLocalTaskListAction, it neither updates the SynchContext nor fires a
     * notification.
     */
    @Override
    public boolean apply(final TaskListSynchronizer.SynchContext ctx) throws IOException {
        assert ctx != null;

        SLOG.info("DELETE_GOOGLE_TASK_LIST '" + googleEntity + "'");

        // Google goes first; if this throws, the local delete below never runs and the list stays
        // marked deleted.
        googleTaskService.deleteList(googleEntity.getId());
        localTaskListService.deleteList(localEntity.getId(), true);

        return true;
    }

    @Override
    public boolean isDeleteAction() {
        return true;
    }
}
