/*
 * Presentation model for a dialog that either creates a new task or edits an existing one. The
 * create constructor sets a non-null createMode, mode-specific texts and a fresh LocalTask. The
 * edit constructor leaves createMode null, which is what isInEditMode tests. It then loads the
 * task's list, the account's list options and the list-move preference. buildLocalTaskFromModel
 * copies the properties back into the same LocalTask instance, and that instance is passed to the
 * callback. A listener on completed stamps or clears completedDate whenever the completed state
 * changes.
 */
package de.velvelor.task.dialog;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.error.Emergency;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableObjectValue;

public class EditTaskPm extends AbstractDialogPm
{
    private final EditTaskView.IEditTaskCallback callback;

    private final BooleanProperty completed=new SimpleBooleanProperty();

    private final ObjectProperty<Date> completedDate=new SimpleObjectProperty<>();

    /**
     * Null means edit mode; it is not final because createAndNew switches NEW_SUB_TASK to
     * NEW_TASK.
     */
    private EditTaskView.CreateMode createMode;

    private final StringProperty iconStyleId=new SimpleStringProperty();

    /**
     * The single instance that buildLocalTaskFromModel writes into; in edit mode this is the
     * caller's own object.
     */
    private LocalTask localTask;

    private final ILocalTaskListService localTaskListService;

    private final StringProperty name=new SimpleStringProperty();

    private List<LocalTaskList> taskListOptions=new ArrayList<>();

    private final ObjectProperty<LocalTaskList> taskList=new SimpleObjectProperty<>();

    /**
     * Set from the preference only in the edit constructor; always false in create mode.
     */
    private final boolean enableListSelection;

    private final StringProperty note=new SimpleStringProperty();

    private final StringProperty subTitle=new SimpleStringProperty();

    private final ObjectProperty<Date> taskDate=new SimpleObjectProperty<>();

    private final StringProperty title=new SimpleStringProperty();

    public EditTaskPm(final EditTaskView.CreateMode createMode, final EditTaskView.IEditTaskCallback callback,
            final ILocalTaskListService localTaskListService)
    {
        assert createMode != null;
        assert callback != null;
        assert localTaskListService != null;

        // Must be assigned before initializeModel runs: with createMode still null,
        // initializeModel would take the edit branch and call getListById on a null task.
        this.createMode=createMode;
        this.callback=callback;
        this.localTaskListService=localTaskListService;

        switch(createMode)
        {
            case NEW_TASK:
                this.title.set(Labels.EDITTASKVIEW_TITLE_NEW.getString());
                this.subTitle.set(Labels.EDITTASKVIEW_SUB_TITLE_NEW.getString());
                this.iconStyleId.set("task-new-large");
            break;

            case NEW_SUB_TASK:
                this.title.set(Labels.EDITTASKVIEW_TITLE_NEW_SUB.getString());
                this.subTitle.set(Labels.EDITTASKVIEW_SUB_TITLE_NEW_SUB.getString());
                this.iconStyleId.set("task-new-sub-large");
            break;

            case NEW_TASK_AT_TOP:
                this.title.set(Labels.EDITTASKVIEW_TITLE_NEW_AT_TOP.getString());
                this.subTitle.set(Labels.EDITTASKVIEW_SUB_TITLE_NEW_AT_TOP.getString());
                this.iconStyleId.set("task-new-top-large");
            break;

            default:
                Emergency.now("Unexpected create mode: "+createMode);
        }

        this.initializeModel(null);
        this.enableListSelection=false;
        // Added after initializeModel so that loading the initial state does not overwrite the
        // stored completedDate. Afterwards, ticking completed stamps the current time and
        // unticking sets null.
        this.completed.addListener((InvalidationListener) observable -> EditTaskPm.this.completedDate.setValue(EditTaskPm.this.completed.get()
                ?new Date():null));
    }

    public EditTaskPm(final LocalTask localTask, final EditTaskView.IEditTaskCallback callback,
            final ILocalTaskListService localTaskListService, final IPreferenceService preferenceService)
    {
        assert localTask != null;
        assert localTask.getId() != null;
        assert localTaskListService != null;
        assert preferenceService != null;

        // createMode is not assigned here and stays null, so initializeModel takes the edit branch
        // and loads the list.
        this.callback=callback;
        this.localTaskListService=localTaskListService;
        this.title.set(Labels.EDITTASKVIEW_TITLE_EDIT.getString());
        this.subTitle.set(Labels.EDITTASKVIEW_SUB_TITLE_EDIT.getString());
        this.iconStyleId.set("task-edit-large");

        this.initializeModel(localTask);
        final TaskSectionPref p=preferenceService.getPreferenes(TaskSectionPref.class);
        this.enableListSelection=p.isAllowToMoveTasksBetweenLists();
        this.completed.addListener((InvalidationListener) observable -> EditTaskPm.this.completedDate.setValue(EditTaskPm.this.completed.get()
                ?new Date():null));
    }

    public ObservableObjectValue<Date> completedDateProperty()
    {
        return this.completedDate;
    }

    public BooleanProperty completedProperty()
    {
        return this.completed;
    }

    /**
     * Hands the finished task to the callback, then resets the model to a fresh LocalTask for the
     * next entry. Example: after the first NEW_SUB_TASK entry, the mode and texts switch to
     * NEW_TASK, so later entries are plain new tasks. NEW_TASK_AT_TOP is kept as is.
     */
    public void createAndNew()
    {
        this.callback.finished(this.buildLocalTaskFromModel(), this.createMode);
        this.initializeModel(null);

        if(this.createMode == EditTaskView.CreateMode.NEW_SUB_TASK)
        {
            this.title.set(Labels.EDITTASKVIEW_TITLE_NEW.getString());
            this.subTitle.set(Labels.EDITTASKVIEW_SUB_TITLE_NEW.getString());
            this.iconStyleId.set("task-new-large");
            this.createMode=EditTaskView.CreateMode.NEW_TASK;
        }
    }

    /**
     * Passes the built task and the current mode to the callback; the mode is null when editing.
     */
    public void createOrUpdate()
    {
        if(this.createMode != null)
        {
            this.callback.finished(this.buildLocalTaskFromModel(), this.createMode);
        }
        else
        {
            this.callback.finished(this.buildLocalTaskFromModel(), this.createMode);
        }
    }

    public boolean enableListSelection()
    {
        return this.enableListSelection;
    }

    public EditTaskView.CreateMode getCreateMode()
    {
        return this.createMode;
    }

    public List<LocalTaskList> getTaskListOptions()
    {
        return this.taskListOptions;
    }

    public StringProperty iconStyleIdProperty()
    {
        return this.iconStyleId;
    }

    public boolean isInCreateMode()
    {
        return this.createMode != null;
    }

    public boolean isInEditMode()
    {
        return !this.isInCreateMode();
    }

    public StringProperty nameProperty()
    {
        return this.name;
    }

    public StringProperty noteProperty()
    {
        return this.note;
    }

    @Override
    public StringProperty subTitleProperty()
    {
        return this.subTitle;
    }

    public ObjectProperty<Date> taskDateProperty()
    {
        return this.taskDate;
    }

    public ObjectProperty<LocalTaskList> taskListProperty()
    {
        return this.taskList;
    }

    @Override
    public StringProperty titleProperty()
    {
        return this.title;
    }

    /**
     * Mutates the held LocalTask rather than creating one. The list ID is taken only in edit mode
     * and needs a non-null taskList selection.
     */
    private LocalTask buildLocalTaskFromModel()
    {
        this.localTask.setCompletedDate(this.completedDate.get());
        this.localTask.setName(this.name.get());
        this.localTask.setNote(this.note.get());
        this.localTask.setTaskDate(this.taskDate.get());

        if(this.isInEditMode())
        {
            this.localTask.setListId(this.taskList.get().getId());
        }

        return this.localTask;
    }

    private void initializeModel(final LocalTask localTask)
    {
        // A null argument produces a blank LocalTask, as happens for every create-mode
        // initialization.
        this.localTask=localTask!=null?localTask:new LocalTask();
        this.name.setValue(this.localTask.getName());
        this.completed.setValue(this.localTask.isCompleted());
        this.note.setValue(this.localTask.getNote());
        this.taskDate.setValue(this.localTask.getTaskDate());
        this.completedDate.setValue(this.localTask.getCompletedDate());

        // In create mode, taskList and taskListOptions keep their earlier values and no list
        // lookup happens.
        if(this.isInEditMode())
        {
            final LocalTaskList l=this.localTaskListService.getListById(localTask.getListId());
            this.taskList.set(l);
            this.taskListOptions=this.localTaskListService.getListsByAccount(l.getAccountId(), false,
                    LocalTaskList.TaskListType.GENERAL);
        }
    }
}
