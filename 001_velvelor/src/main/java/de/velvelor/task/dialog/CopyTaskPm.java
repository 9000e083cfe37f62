/*
 * Holds the state of the copy-task dialog: the target list and whether subtasks are copied too.
 * The constructor preselects the list that currently holds the task and loads the selectable lists
 * from that list's account. The view binds its controls to the two properties. getSettings
 * snapshots them into an immutable CopyTaskSettings.
 */
package de.velvelor.task.dialog;

import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class CopyTaskPm extends AbstractDialogPm
{
    /**
     * Replaced in the constructor with the list returned by the service, which is handed out as is
     * by getTaskListOptions.
     */
    private List<LocalTaskList> taskListOptions=new ArrayList<>();

    private final ObjectProperty<LocalTaskList> taskList=new SimpleObjectProperty<>();

    private final BooleanProperty copySubTasks=new SimpleBooleanProperty();

    public CopyTaskPm(final LocalTask taskToCopy, final ILocalTaskListService localTaskListService)
    {
        assert taskToCopy != null;
        assert localTaskListService != null;

        // The task's own list must exist, or l.getAccountId() below throws NullPointerException.
        final LocalTaskList l=localTaskListService.getListById(taskToCopy.getListId());
        this.taskList.set(l);

        this.taskListOptions=localTaskListService.getListsByAccount(l.getAccountId(), false,
                LocalTaskList.TaskListType.GENERAL);
    }

    public BooleanProperty copySubTasksProperty()
    {
        return this.copySubTasks;
    }

    public CopyTaskSettings getSettings()
    {
        // Requires a selected list; if taskList has been set to null, getId() throws
        // NullPointerException.
        return new CopyTaskSettings(this.taskList.get().getId(), this.copySubTasks.get());
    }

    public List<LocalTaskList> getTaskListOptions()
    {
        return this.taskListOptions;
    }

    public ObjectProperty<LocalTaskList> taskListProperty()
    {
        return this.taskList;
    }

    /**
     * Immutable result of the dialog, read through its public final fields.
     */
    public static final class CopyTaskSettings
    {
        public final Long targetListId;

        public final boolean copySubTasks;

        public CopyTaskSettings(final Long targetListId, final boolean copySubTasks)
        {
            this.targetListId=targetListId;
            this.copySubTasks=copySubTasks;
        }
    }
}
