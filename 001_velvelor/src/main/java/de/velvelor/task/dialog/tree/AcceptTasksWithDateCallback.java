/*
 * Accepts a task whose date falls on the same day as the given date, with the time stripped from
 * both, and optionally only in a given completion state.
 */
package de.velvelor.task.dialog.tree;

import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;

import java.util.Date;

/**
 * The callback class which accepts all tasks with
 * a specific task date.
 */
public class AcceptTasksWithDateCallback implements IAcceptItemCallback<LocalTask> {
    private final Boolean acceptCompletedTasks;
    private final Date date;

    public AcceptTasksWithDateCallback(Date date, Boolean acceptCompletedTasks) {
        assert date != null;

        this.date = XDateUtils.getDateWithoutTime(date);
        this.acceptCompletedTasks = acceptCompletedTasks;
    }

    @Override
    public boolean accepts(LocalTask item) {
        if (item.getTaskDate() == null) {
            return false;
        }

        // Equality only holds because both sides went through getDateWithoutTime. A null
        // acceptCompletedTasks admits open and completed tasks alike.
        return (this.date.equals(XDateUtils.getDateWithoutTime(item.getTaskDate())))
                && ((this.acceptCompletedTasks == null) || (item.isCompleted() == this.acceptCompletedTasks.booleanValue()));
    }
}
