package de.velvelor.task.dialog.tree;

import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.task.entity.LocalTask;

/**
 * The callback class which accepts all tasks without task date and with the given completion state.
 */
public class AcceptTasksWithoutDateCallback implements IAcceptItemCallback<LocalTask> {
    /**
     * Primitive, unlike the dated callbacks, so a completion state must always be chosen.
     */
    private final boolean acceptCompletedTasks;

    public AcceptTasksWithoutDateCallback(boolean acceptCompletedTasks) {
        this.acceptCompletedTasks = acceptCompletedTasks;
    }

    @Override
    public boolean accepts(LocalTask item) {
        return (item.getTaskDate() == null) && (item.isCompleted() == this.acceptCompletedTasks);
    }
}
