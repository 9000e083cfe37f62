/*
 * Accepts a task when its date, reduced to the day, lies inside a range whose bounds are inclusive
 * and whose open ends are given as null, and optionally only when its completion state matches.
 */
package de.velvelor.task.dialog.tree;

import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;

import java.util.Date;

/**
 * The callback class which accepts all tasks with a date inside a given date range.
 */
public class AcceptTasksInDateRangeCallback implements IAcceptItemCallback<LocalTask> {
    /**
     * Null means the completion state is ignored; otherwise it must equal the task's state.
     */
    private final Boolean acceptCompletedTasks;
    private final Date start;
    private final Date end;

    public AcceptTasksInDateRangeCallback(Date start, Date end, Boolean acceptCompletedTasks) {
        assert (start != null) || (end != null);

        this.start = XDateUtils.getDateWithoutTime(start);
        this.end = XDateUtils.getDateWithoutTime(end);
        this.acceptCompletedTasks = acceptCompletedTasks;
    }

    @Override
    public boolean accepts(LocalTask item) {
        if (item.getTaskDate() == null) {
            return false;
        }

        Date taskDate = XDateUtils.getDateWithoutTime(item.getTaskDate());
        // Both bounds are inclusive. With start on the 3rd and end on the 5th, a task dated the
        // 5th at 18:00 becomes the 5th and passes, because end.compareTo gives 0.
        return ((this.start == null) || (this.start.compareTo(taskDate) <= 0)) && ((this.end == null) || (this.end.compareTo(taskDate) >= 0))
                && ((this.acceptCompletedTasks == null) || (item.isCompleted() == this.acceptCompletedTasks.booleanValue()));

    }
}
