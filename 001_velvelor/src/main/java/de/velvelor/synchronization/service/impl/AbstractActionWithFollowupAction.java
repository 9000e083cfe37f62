/*
 * Runs a task action in two phases. The first apply runs doApply and, if that returns true,
 * creates a follow-up action. Every later apply delegates to the follow-up and returns its result.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.google.entity.GoogleTask;
import de.velvelor.synchronization.service.impl.task.TaskSynchronizer;
import de.velvelor.task.entity.LocalTask;

import java.io.IOException;

public abstract class AbstractActionWithFollowupAction
        extends AbstractSynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> {

    private boolean runFollowupAction;
    private ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> followupAction;

    public AbstractActionWithFollowupAction(LocalTask localEntity, GoogleTask googleEntity) {
        super(localEntity, googleEntity);
        runFollowupAction = false;
    }

    @Override
    public final boolean apply(TaskSynchronizer.SynchContext syncContext) throws IOException {
        if (!runFollowupAction) {
            runFollowupAction = doApply(syncContext);
            if (runFollowupAction) {
                followupAction = createFollowupAction(syncContext);
            }
            // The first phase always reports unfinished, so a retrying executor calls apply again
            // and reaches the follow-up. If doApply returned false, doApply is simply run again on
            // the next retry.
            return false;
        } else {
            return followupAction.apply(syncContext);
        }
    }

    protected abstract boolean doApply(TaskSynchronizer.SynchContext syncContext) throws IOException;

    protected abstract ISynchAction<LocalTask, GoogleTask, TaskSynchronizer.SynchContext> createFollowupAction(TaskSynchronizer.SynchContext ctx);

}
