/*
 * Builds the presentation-model actions for the task section: each getter lazily creates one
 * ActionPm through a builder that wires a handler, an enabled binding, key combinations, images,
 * labels and, for many, a toolbar button. The constructor keeps the task section, search section,
 * task list selection and active account, derives the sorted flag, then calls every getter so all
 * actions exist and sit in one ActionPmList. Enabled states are JavaFX bindings over
 * TaskSelection, TaskListSelection, the sort order and the recycle bin flag. Handlers delegate to
 * TaskSectionPm, open modal dialogs, or call the main view, and most hand focus back to the task
 * section afterwards.
 */
package de.velvelor.task.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.application.App;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.OptionPaneView;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.action.ActionPm.ActionBuilder;
import de.velvelor.base.dialog.action.ActionPm.ToogleActionBuilder;
import de.velvelor.base.dialog.action.ActionPmList;
import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDesktopUtils;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.preference.enums.ToolbarButtonEnum;
import de.velvelor.task.dialog.CopyTaskPm.CopyTaskSettings;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.LocalTaskHelper;
import de.velvelor.tasklist.dialog.TaskListSelection;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.awt.Desktop;
import java.text.DateFormat;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Owns no task data itself; all state it reads or changes lives in the injected presentation
 * models and selections, and the actions only combine their observable properties.
 */
public class TaskActionsPm {

    // @formatter:off
    protected Log LOG = LogFactory.getLog(TaskActionsPm.class);

    /**
     * Filled once in the constructor with one entry per action, in the order of the getter calls
     * there; getActions hands out this same list instance.
     */
    private final ActionPmList actions = new ActionPmList();

    /**
     * Null while no account is active; the search and filter actions bind their enabled state to
     * it being non-null.
     */
    private final ObjectExpression<Account> activeAccountProperty;
    /**
     * Each action field below stays null until its getter first runs; because the constructor
     * calls every getter, none of them is null once construction has finished.
     */
    private ActionPm updateMultipleTasksAct;
    private ActionPm collapseAct;    
    private ActionPm collapseAllAct;    
    private ActionPm restoreDeletedAct;
    private ActionPm collapseRecursiveAct;
    private ActionPm copyTaskAct;
    private ActionPm toggleCompletedStateAct;
    private ActionPm createAct;
    private ActionPm createAtTopAct;
    private ActionPm createSubAct;
    private ActionPm deleteAct;
    private ActionPm deleteCompletedAct;
    private ActionPm deleteCompletedInSubTreeAct;
    private ActionPm deleteRecursiveAct;
    private ActionPm showRecycleBinAct;
    private ActionPm editAct;
    private ActionPm editNotesAct;
    private ActionPm expandAct;
    private ActionPm expandAllAct;
    private ActionPm expandRecursiveAct;
    private ActionPm filterAct;
    /**
     * True while the task section's sort order holds at least one entry; create sub task, move,
     * delete recursive and expand all are disabled while it is true.
     */
    private final BooleanBinding isTaskListSorted;
    private ActionPm moveDownAct;
    private ActionPm moveLeftAct;
    private ActionPm moveRightAct;
    private ActionPm moveUpAct;
    private ActionPm searchAct;
    private final SearchSectionPm searchSectionPm;
    private ActionPm sendAsMailAct;
    private ActionPm showCompletedTasksAct;
    private ActionPm showInOriginalListAct;
    /**
     * Drives the list-level conditions such as list type, task query and whether a virtual list is
     * selected.
     */
    private final TaskListSelection taskListSelection;
    private final TaskSectionPm taskSectionPm;
    /**
     * Taken from taskSectionPm at construction time and never reassigned.
     */
    private final TaskSelection taskSelection;

    /**
     * The asserts run only when assertions are enabled in the JVM; without them a null argument
     * shows up later as a NullPointerException while the bindings are built.
     */
    public TaskActionsPm(TaskSectionPm taskSectionPm, SearchSectionPm searchSectionPm, TaskListSelection taskListSelection, ObjectExpression<Account> activeAccountProperty) {
        assert (taskSectionPm != null);
        assert (searchSectionPm != null);
        assert (taskListSelection != null);
        assert (activeAccountProperty != null);
        this.taskSectionPm = taskSectionPm;
        this.searchSectionPm = searchSectionPm;
        // Must be assigned before the getter calls below, because almost every enabled binding
        // reads taskSelection.
        this.taskSelection = taskSectionPm.getTaskSelection();
        this.taskListSelection = taskListSelection;
        this.activeAccountProperty = activeAccountProperty;
        // Assigned before the getters run: createSub, deleteRecursive, expandAll and the move
        // actions call isTaskListSorted.not() while building their bindings and would fail on a
        // null field.
        this.isTaskListSorted = Bindings.isEmpty(taskSectionPm.sortOrderProperty()).not(); // true if sorted
        // The order here only sets the order in the list; where one action reuses another's
        // enabled property, such as collapse all using expand all, the getter builds the other
        // action on demand, so the list order does not need to follow those dependencies.
        actions.addAll(
                XCollectionUtils.createList(
                        getCollapseAct(),
                        getCollapseRecursiveAct(),
                        getCollapseAllAct(),
                        getCreateAct(),
                        getCreateAtTopAct(),
                        getCreateSubAct(),
                        getDeleteAct(),
                        getDeleteCompletedAct(),
                        getDeleteCompletedSubTasksAct(),
                        getDeleteRecursiveAct(),
                        getEditAct(),
                        getEditNotesAct(),
                        getUpdateMultipleTasksAct(),
                        getCopyTaskAct(),
                        getExpandAct(),
                        getExpandRecursiveAct(),
                        getExpandAllAct(),
                        getMoveDownAct(),
                        getMoveLeftAct(),
                        getMoveRightAct(),
                        getMoveUpAct(),
                        getSearchAct(),
                        getSendAsMailAct(),
                        getFilterAct(),
                        getShowInOriginalListAct(),
                        getShowCompletedTasksAct(),
                        getToggleCompletedStateAct(),
                        getShowRecycleBinAct(),
                        getRestoreDeletedTaskAct())
        );

    }

    /**
     * Returns the live list, not a copy, so callers see exactly the actions built in the
     * constructor.
     */
    public ActionPmList getActions() {
        return actions;
    }

    /**
     * Collapses the single selected task. It is enabled only when exactly one task is selected,
     * that task has children and it is currently expanded; for a collapsed or childless task, LEFT
     * does nothing here.
     */
    public ActionPm getCollapseAct() {
        if (collapseAct == null) {
            // No label, image, tooltip or toolbar button is set on this action, only the handler,
            // enabled binding and the plain LEFT key.
            collapseAct = new ActionBuilder()
                    .action(event -> taskSectionPm.expandOrCollapseSelectedTask(false))
                    .enabled(
                            taskSelection.hasSingleSelectedTaskProperty()
                                    .and(taskSelection.hasTaskWithChildrenProperty())
                                    .and(taskSelection.isSelectedTaskExpandedProperty())
                    )
                    .keyCombinations(
                            XCollectionUtils.createList(new KeyCodeCombination(KeyCode.LEFT))
                    )
                    .build();
        }
        return collapseAct;
    }

    /**
     * Collapses the whole tree by passing the root node with false to the recursive
     * expand-or-collapse call.
     */
    public ActionPm getCollapseAllAct() {
        if (collapseAllAct == null) {
            // Shares the enabled property of expand all, calling getExpandAllAct, which builds
            // that action first if it does not exist yet, so both are on or off together.
            collapseAllAct = new ActionBuilder()
                    .action(event -> taskSectionPm.expandOrCollapseRecursive(taskSectionPm.getTaskTree().getRootNode(), false))
                    .enabled(getExpandAllAct().enabledProperty())
                    .imageId(new SimpleStringProperty("collapse"))
                    .imageIdSmall(new SimpleStringProperty("collapse-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.MINUS, KeyCombination.SHIFT_DOWN),
                                    new KeyCodeCombination(KeyCode.SUBTRACT, KeyCombination.SHIFT_DOWN),
                                    new KeyCodeCombination(KeyCode.SLASH, KeyCombination.SHIFT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_COLLAPSE_ALL.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_COLLAPSE_ALL_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.COLLAPSE)
                    .build();
        }
        return collapseAllAct;
    }

    /**
     * Collapses the selected node and everything below it, through the same recursive call that
     * collapse all uses on the root.
     */
    public ActionPm getCollapseRecursiveAct() {
        if (collapseRecursiveAct == null) {
            // Reuses the enabled property of the single-step collapse, so it is only active for
            // one selected, expanded task with children.
            collapseRecursiveAct = new ActionBuilder()
                    .action(event -> taskSectionPm.expandOrCollapseRecursive(taskSelection.getSelectedTaskNode(),
                            false))
                    .enabled(getCollapseAct().enabledProperty())
                    .imageId(new SimpleStringProperty("collapse"))
                    .imageIdSmall(new SimpleStringProperty("collapse-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.LEFT, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_COLLAPSE.getString()))
                    .build();
        }
        return collapseRecursiveAct;
    }

    /**
     * Opens the copy dialog for the selected task and, if it returns settings, copies the selected
     * task into the chosen target list, with or without its sub tasks as the settings say.
     */
    public ActionPm getCopyTaskAct() {
        if (copyTaskAct == null) {
            copyTaskAct = new ActionBuilder()
                    .action(event -> {
                        // showAndGetResult blocks until the dialog closes; a null result leaves
                        // everything unchanged.
                        final CopyTaskSettings settings = new CopyTaskView(taskSectionPm.getTaskSelection().getSelectedTask())
                                .showAndGetResult();
                        if (settings != null) {
                            taskSectionPm.copySelectedTask(settings.targetListId, settings.copySubTasks);
                        }
                    })
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.hasClusterTreeNodeProperty().not())
                                    .and(taskSelection.hasMultipleSelectedTasksProperty().not())
                                    .and(taskSelection.hasDeletedTaskProperty().not())
                    )
                    .imageId(new SimpleStringProperty("task-copy"))
                    .imageIdSmall(new SimpleStringProperty("task-copy-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.C, KeyCombination.SHORTCUT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_COPY.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_COPY_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_COPY)
                    .build();
        }
        return copyTaskAct;
    }

    /**
     * Opens the edit dialog in new-task mode; when it reports a task, createTask is called with
     * false as its second argument.
     */
    public ActionPm getCreateAct() {
        if (createAct == null) {
            createAct = new ActionBuilder()
                    .action(
                            event -> {
                                // showAndWait blocks until the dialog is closed, so the focus
                                // request on the next line runs afterwards whether or not a task
                                // was created.
                                new EditTaskView(EditTaskView.CreateMode.NEW_TASK, (t, createMode) -> taskSectionPm.createTask(t, false)).showAndWait();
                                taskSectionPm.requestFocusProperty().set(true);
                            }
                    )
                    .enabled(
                            taskListSelection.selectedTaskListProperty().isNotNull()
                                    .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL))
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(taskSelection.hasMultipleSelectedTasksProperty().not())
                                    .and(notInRecycleBinMode())
                    )
                    .imageId(new SimpleStringProperty("task-new"))
                    .imageIdSmall(new SimpleStringProperty("task-new-small"))
                    .keyCombinations(XFXUtils.keyCodesForPlus())
                    .label(new SimpleStringProperty(Labels.TASKACTION_ADD.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_ADD_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_NEW)
                    .build();
        }
        return createAct;
    }

    /**
     * Opens the edit dialog in new-task-at-top mode and creates through the three-argument
     * createTask overload, passing null for the last two arguments.
     */
    public ActionPm getCreateAtTopAct() {
        if (createAtTopAct == null) {
            createAtTopAct = new ActionBuilder()
                    .action(
                            event -> {
                                new EditTaskView(EditTaskView.CreateMode.NEW_TASK_AT_TOP, (t, createMode) -> taskSectionPm.createTask(t, null, null)).showAndWait();
                                taskSectionPm.requestFocusProperty().set(true);
                            }
                    )
                    .enabled(
                            taskListSelection.selectedTaskListProperty().isNotNull()
                                    .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL))
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(notInRecycleBinMode()))
                    .imageId(new SimpleStringProperty("task-new-top"))
                    .imageIdSmall(new SimpleStringProperty("task-new-top-small"))
                    .keyCombinations(XFXUtils.keyCodesForPlus(KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN))
                    .label(new SimpleStringProperty(Labels.TASKACTION_ADDATTOP.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_ADDATTOP_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_NEW_TOP)
                    .build();
        }
        return createAtTopAct;
    }

    /**
     * Opens the edit dialog in new-sub-task mode; the callback passes true to createTask only when
     * the dialog reports NEW_SUB_TASK as the mode, and false for any other mode it reports.
     */
    public ActionPm getCreateSubAct() {
        if (createSubAct == null) {
            createSubAct = new ActionBuilder()
                    .action(
                            event -> {
                                // The boolean follows the mode the dialog reports back, not the
                                // mode it was opened with, so a dialog that switches mode ends up
                                // creating with false.
                                new EditTaskView(EditTaskView.CreateMode.NEW_SUB_TASK, (t, createMode) -> taskSectionPm.createTask(t, createMode == EditTaskView.CreateMode.NEW_SUB_TASK)).showAndWait();
                                taskSectionPm.requestFocusProperty().set(true);
                            }
                    )
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskListSelection.selectedTaskListProperty().isNotNull())
                                    .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL))
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(isTaskListSorted.not())
                                    .and(notInRecycleBinMode())
                    )
                    .imageId(new SimpleStringProperty("task-new-sub"))
                    .imageIdSmall(new SimpleStringProperty("task-new-sub-small"))
                    .keyCombinations(XFXUtils.keyCodesForPlus(KeyCombination.SHORTCUT_DOWN))
                    .label(new SimpleStringProperty(Labels.TASKACTION_ADDSUB.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_ADDSUB_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_NEW_SUB)
                    .build();
        }
        return createSubAct;
    }

    /**
     * Deletes the selection non-recursively through deleteTask(false), which handles the
     * confirmation dialog.
     */
    public ActionPm getDeleteAct() {
        if (deleteAct == null) {
            deleteAct = new ActionBuilder()
                    .action(event -> deleteTask(false))
                    .enabled(
                            taskSelection.hasNotDeletedTaskProperty()
                    )
                    .imageId(new SimpleStringProperty("task-delete"))
                    .imageIdSmall(new SimpleStringProperty("task-delete-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.DELETE),
                                    new KeyCodeCombination(KeyCode.DECIMAL)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_DELETE.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_DELETE_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_DELETE)
                    .build();
        }
        return deleteAct;
    }

    /**
     * Deletes completed tasks with null as the node, where the sub tree variant passes the
     * selected node. The first call passes true; only if that returns false is a warning shown,
     * and only on OK is the call repeated with false.
     */
    public ActionPm getDeleteCompletedAct() {
        if (deleteCompletedAct == null) {
            deleteCompletedAct = new ActionBuilder()
                    .action(
                            event -> {
                                if (!taskSectionPm.deleteCompletedTasks(null, true)) {
                                    OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING,
                                            App.instance().getMainView());
                                    op.setTitle(Messages.DELETE_COMPLETED_TASKS_TITLE);
                                    op.setSubTitle(Messages.DELETE_COMPLETED_TASKS_SUBTITLE);
                                    op.setMessage(Messages.DELETE_COMPLETED_TASKS_MESSAGE);
                                    OptionPaneView.Selection result = op.showAndGetResult();
                                    if (result == OptionPaneView.Selection.OK) {
                                        taskSectionPm.deleteCompletedTasks(null, false);
                                    }
                                }
                                // Focus goes back to the task section on every path, including
                                // cancel and the case where no dialog was shown.
                                taskSectionPm.requestFocusProperty().setValue(true);
                            }
                    )
                    .enabled(
                            taskListSelection.selectedTaskListProperty().isNotNull()
                                    .and(notInRecycleBinMode())
                    )
                    .imageId(new SimpleStringProperty("task-delete-completed"))
                    .imageIdSmall(new SimpleStringProperty("task-delete-completed-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.DELETE,
                                            KeyCombination.SHORTCUT_DOWN,
                                            KeyCombination.SHIFT_DOWN),
                                    new KeyCodeCombination(KeyCode.DECIMAL,
                                            KeyCombination.SHORTCUT_DOWN,
                                            KeyCombination.SHIFT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_DELETE_COMPLETED.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_DELETE_COMPLETED_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_DELETE_COMPLETED)
                    .build();
        }
        return deleteCompletedAct;
    }

    /**
     * Same flow as deleting all completed tasks, but scoped to the selected node, whose name is
     * shown in the warning message.
     */
    public ActionPm getDeleteCompletedSubTasksAct() {
        if (deleteCompletedInSubTreeAct == null) {
            deleteCompletedInSubTreeAct = new ActionBuilder()
                    .action(
                            event -> {
                                // Captured once so the same node is used for both calls and for
                                // the message, even though the dialog blocks in between.
                                final TreeNode<LocalTask> selected = taskSectionPm.getTaskSelection().getSelectedTaskNode();
                                if (!taskSectionPm.deleteCompletedTasks(selected, true)) {
                                    OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING,
                                            App.instance().getMainView());
                                    op.setTitle(Messages.DELETE_COMPLETED_TASKS_IN_SUB_TREE_TITLE);
                                    op.setSubTitle(Messages.DELETE_COMPLETED_TASKS_IN_SUB_TREE_SUBTITLE);
                                    op.setMessage(Messages.DELETE_COMPLETED_TASKS_IN_SUB_TREE_MESSAGE, selected
                                            .getItem().getName());
                                    OptionPaneView.Selection result = op.showAndGetResult();
                                    if (result == OptionPaneView.Selection.OK) {
                                        taskSectionPm.deleteCompletedTasks(selected, false);
                                    }
                                }
                                taskSectionPm.requestFocusProperty().setValue(true);
                            }
                    )
                    .enabled(
                            taskSelection.hasSingleSelectedTaskProperty()
                                    .and(taskSelection.hasNotDeletedTaskProperty())
                                    .and(taskSelection.hasTaskWithChildrenProperty())
                    )
                    .imageId(new SimpleStringProperty("task-delete-completed"))
                    .imageIdSmall(new SimpleStringProperty("task-delete-completed-small"))
                    .label(new SimpleStringProperty(Labels.TASKACTION_DELETE_COMPLETED_SUB_TASKS.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_DELETE_COMPLETED_SUB_TASKS_TOOLTIP.getString()))
                    .build();
        }
        return deleteCompletedInSubTreeAct;
    }

    /**
     * Deletes the selection together with its sub tasks through deleteTask(true).
     */
    public ActionPm getDeleteRecursiveAct() {
        if (deleteRecursiveAct == null) {
            deleteRecursiveAct = new ActionBuilder()
                    .action(event -> deleteTask(true))
                    .enabled(taskSelection.hasNotDeletedTaskProperty().and(taskSelection.hasTaskWithChildrenProperty())
                            .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL))
                            .and(isTaskListSorted.not())
                    )
                    .imageId(new SimpleStringProperty("task-delete-recursive"))
                    .imageIdSmall(new SimpleStringProperty("task-delete-recursive-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.DELETE, KeyCombination.SHORTCUT_DOWN),
                                    new KeyCodeCombination(KeyCode.DECIMAL, KeyCombination.SHORTCUT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_DELETE_RECURSIVE.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_DELETE_RECURSIVE_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_DELETE_RECURSIVE)
                    .build();
        }
        return deleteRecursiveAct;
    }

    /**
     * Edits a copy of the selected task, so the dialog can change it freely; only the copy passed
     * back through the callback reaches updateTask, with true as its second argument.
     */
    public ActionPm getEditAct() {
        if (editAct == null) {
            editAct = new ActionBuilder()
                    .action(event -> {
                        // The second constructor argument is false here and true in the notes
                        // action, which is the only difference between the two dialogs as built
                        // here.
                        new EditTaskView(taskSelection.getSelectedTaskAsCopy(), false, (t, createMode) -> taskSectionPm.updateTask(t, true)).showAndWait();
                        taskSectionPm.requestFocusProperty().set(true);
                    })
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.selectedTaskNodeTypeProperty().isNotEqualTo(
                                            ClusterTreeNode.class))
                                    .and(taskSelection.hasDeletedTaskProperty().not())
                    )
                    .imageId(new SimpleStringProperty("task-edit"))
                    .imageIdSmall(new SimpleStringProperty("task-edit-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.ENTER, KeyCombination.SHORTCUT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_EDIT.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_EDIT_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_EDIT)
                    .build();
        }
        return editAct;
    }

    /**
     * Same flow as edit, opening the dialog with true as the second argument, and bound to edit's
     * enabled property, so both are always enabled together.
     */
    public ActionPm getEditNotesAct() {
        if (editNotesAct == null) {
            editNotesAct = new ActionBuilder()
                    .action(event -> {
                        new EditTaskView(taskSelection.getSelectedTaskAsCopy(), true, (t, createMode) -> taskSectionPm.updateTask(t, true)).showAndWait();
                        taskSectionPm.requestFocusProperty().set(true);
                    })
                    .enabled(getEditAct().enabledProperty())
                    .imageId(new SimpleStringProperty("task-edit-note"))
                    .imageIdSmall(new SimpleStringProperty("task-edit-note-small"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.N, KeyCombination.SHORTCUT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_EDITNOTE.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_EDITNOTE_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_EDIT_NOTE)
                    .build();
        }
        return editNotesAct;
    }

    /**
     * Expands the selected task one level by passing true to the same method the collapse action
     * calls with false.
     */
    public ActionPm getExpandAct() {
        if (expandAct == null) {
            expandAct = new ActionBuilder()
                    .action(event -> taskSectionPm.expandOrCollapseSelectedTask(true))
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.hasTaskWithChildrenProperty())
                                    .and(taskSelection.isSelectedTaskExpandedProperty().not()))
                    .keyCombinations(
                            XCollectionUtils.createList(new KeyCodeCombination(KeyCode.RIGHT))
                    )
                    .build();
        }
        return expandAct;
    }

    /**
     * Expands the whole tree from the root node.
     */
    public ActionPm getExpandAllAct() {
        if (expandAllAct == null) {
            expandAllAct = new ActionBuilder()
                    .action(event -> taskSectionPm.expandOrCollapseRecursive(taskSectionPm.getTaskTree().getRootNode(), true))
                    .enabled(taskListSelection.selectedTaskListTypeProperty().isEqualTo(
                            LocalTaskList.TaskListType.GENERAL).and(
                            isTaskListSorted.not())
                            .or(taskListSelection.selectedTaskListTypeProperty().isEqualTo(
                                    LocalTaskList.TaskListType.ALL)).and(
                                    isTaskListSorted.not())
                    )
                    .imageId(new SimpleStringProperty("expand"))
                    .imageIdSmall(new SimpleStringProperty("expand-small"))
                    .keyCombinations(XFXUtils.keyCodesForPlus(KeyCombination.SHIFT_DOWN))
                    .label(new SimpleStringProperty(Labels.TASKACTION_EXPAND_ALL.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_EXPAND_ALL_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.EXPAND)
                    .build();
        }
        return expandAllAct;
    }

    /**
     * Expands the selected node and all of its descendants through the recursive call.
     */
    public ActionPm getExpandRecursiveAct() {
        if (expandRecursiveAct == null) {
            expandRecursiveAct = new ActionBuilder()
                    .action(event -> taskSectionPm.expandOrCollapseRecursive(taskSelection.getSelectedTaskNode(), true))
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.hasTaskWithChildrenProperty())
                                    .and(taskSelection.isSelectedTaskExpandedProperty().not())
                    )
                    .imageId(new SimpleStringProperty("expand"))
                    .imageIdSmall(new SimpleStringProperty("expand-small"))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.RIGHT, KeyCombination.SHORTCUT_DOWN, KeyCombination.SHIFT_DOWN)
                            )
                    )
                    .label(new SimpleStringProperty(Labels.TASKACTION_EXPAND.getString()))
                    .build();
        }
        return expandRecursiveAct;
    }

    /**
     * Opens the main view's search panel with false; the search action opens the same panel with
     * true.
     */
    public ActionPm getFilterAct() {
        if (filterAct == null) {
            filterAct = new ActionBuilder()
                    .action(event -> App.instance().getMainView().showSearchPanel(false))
                    .enabled(
                            activeAccountProperty.isNotNull()
                                    .and(taskListSelection.selectedTaskListTypeProperty().isNotNull()
                                            .and(taskListSelection.selectedTaskListTypeProperty().isNotEqualTo(LocalTaskList.TaskListType.SEARCH)))
                    )
                    .imageId(new SimpleStringProperty("task-filter"))
                    .imageIdSmall(new SimpleStringProperty("task-filter-small"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.F, KeyCombination.SHIFT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_FILTER.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_FILTER_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_FILTER)
                    .build();
        }
        return filterAct;
    }

    /**
     * Moves the selected task below its next sibling, then asks the main view's task section to
     * scroll it into view.
     */
    public ActionPm getMoveDownAct() {
        if (moveDownAct == null) {
            moveDownAct = new ActionBuilder()
                    .action(event -> {
                        taskSectionPm.moveSelectedTaskDown();
                        App.instance().getMainView().getTaskSection().ensureSelectedTaskIsVisible();
                    })
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.selectedTaskNextSiblingProperty().isNotNull()
                                            .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL)))
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(isTaskListSorted.not())
                                    .and(notInRecycleBinMode())
                    )

                    .imageId(new SimpleStringProperty("task-down"))
                    .imageIdSmall(new SimpleStringProperty("task-down-small-2"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.DOWN, KeyCombination
                            .SHORTCUT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_MOVEDOWN.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_MOVEDOWN_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_DOWN)
                    .build();
        }
        return moveDownAct;
    }

    /**
     * Moves the selected task one level up in the hierarchy through moveSelectedTaskLeft, without
     * the scroll step the up and down moves use.
     */
    public ActionPm getMoveLeftAct() {
        if (moveLeftAct == null) {
            moveLeftAct = new ActionBuilder()
                    .action(event -> taskSectionPm.moveSelectedTaskLeft())
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.selectedTaskParentProperty().isNotNull()
                                            .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL)))
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(isTaskListSorted.not())
                                    .and(notInRecycleBinMode())
                    )
                    .imageId(new SimpleStringProperty("task-left"))
                    .imageIdSmall(new SimpleStringProperty("task-left-small-2"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.LEFT, KeyCombination
                            .SHORTCUT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_MOVELEFT.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_MOVELEFT_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_LEFT)
                    .build();
        }
        return moveLeftAct;
    }

    /**
     * Moves the selected task one level deeper through moveSelectedTaskRight.
     */
    public ActionPm getMoveRightAct() {
        if (moveRightAct == null) {
            moveRightAct = new ActionBuilder()
                    .action(event -> taskSectionPm.moveSelectedTaskRight())
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.selectedTaskPriorSiblingProperty().isNotNull()
                                            .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL)))
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(isTaskListSorted.not())
                                    .and(notInRecycleBinMode())
                    )
                    .imageId(new SimpleStringProperty("task-right"))
                    .imageIdSmall(new SimpleStringProperty("task-right-small-2"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.RIGHT, KeyCombination
                            .SHORTCUT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_MOVERIGHT.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_MOVERIGHT_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_RIGHT)
                    .build();
        }
        return moveRightAct;
    }

    /**
     * Moves the selected task above its prior sibling and then scrolls so the moved task stays
     * visible.
     */
    public ActionPm getMoveUpAct() {
        if (moveUpAct == null) {
            moveUpAct = new ActionBuilder()
                    .action(event -> {
                        taskSectionPm.moveSelectedTaskUp();
                        App.instance().getMainView().getTaskSection().ensureSelectedTaskIsVisible();
                    })
                    .enabled(
                            taskSelection.selectedTaskNodeProperty().isNotNull()
                                    .and(taskSelection.selectedTaskPriorSiblingProperty().isNotNull()
                                            .and(taskListSelection.selectedTaskListTypeProperty().isEqualTo(LocalTaskList.TaskListType.GENERAL))
                                    )
                                    .and(taskListSelection.selectedTaskListTaskQueryProperty().isNull())
                                    .and(isTaskListSorted.not())
                                    .and(notInRecycleBinMode())
                    )
                    .imageId(new SimpleStringProperty("task-up"))
                    .imageIdSmall(new SimpleStringProperty("task-up-small-2"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.UP, KeyCombination
                            .SHORTCUT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_MOVEUP.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_MOVEUP_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_UP)
                    .build();
        }
        return moveUpAct;
    }

    /**
     * Restores the selected deleted task; enabled only while the selection contains a deleted
     * task, the opposite condition of the edit, copy and toggle actions.
     */
    public ActionPm getRestoreDeletedTaskAct() {
        if (restoreDeletedAct == null) {
            restoreDeletedAct = new ActionBuilder()
                    .action(event -> taskSectionPm.restoreSelectedTask())
                    .enabled(taskSelection.hasDeletedTaskProperty())
                    .imageId(new SimpleStringProperty("task-restore-deleted"))
                    .imageIdSmall(new SimpleStringProperty("task-restore-deleted-small"))
                    .label(new SimpleStringProperty(Labels.TASKACTION_RESTORE_DELETED.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_RESTORE_DELETED_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_RESTORE_DELETED)
                    .build();
        }
        return restoreDeletedAct;
    }

    /**
     * Opens the search panel with true; the only condition is an active account, so it is also
     * available in SEARCH lists where filter is disabled.
     */
    public ActionPm getSearchAct() {
        if (searchAct == null) {
            searchAct = new ActionBuilder()
                    .action(event -> App.instance().getMainView().showSearchPanel(true))
                    .enabled(activeAccountProperty.isNotNull())
                    .imageId(new SimpleStringProperty("task-search"))
                    .imageIdSmall(new SimpleStringProperty("task-search-small"))
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.F, KeyCombination.SHORTCUT_DOWN)))
                    .label(new SimpleStringProperty(Labels.TASKACTION_SEARCH.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_SEARCH_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_SEARCH)
                    .build();
        }
        return searchAct;
    }

    /**
     * Builds a mail URI from the selected task, with dates written in the application's long date
     * format, and hands it to the desktop mail helper.
     */
    public ActionPm getSendAsMailAct() {
        if (sendAsMailAct == null) {
            sendAsMailAct = new ActionBuilder()
                    .action(event -> {
                        final DateFormat dateFormat = App.instance().getI8nPropertyHolder().getDateFormatLong();
                        XDesktopUtils.mail(LocalTaskHelper.toMailUri(taskSelection.getSelectedTask(), dateFormat));
                    })
                    .enabled(
                            new SimpleBooleanProperty(isSendMailSupported())
                                    .and(taskSelection.selectedTaskNodeTypeProperty().isNotEqualTo(ClusterTreeNode.class))
                                    .and(taskSelection.selectedTaskNodeProperty().isNotNull())
                    )
                    .keyCombinations(
                            XCollectionUtils.createList(new KeyCodeCombination(KeyCode.M, KeyCombination.SHORTCUT_DOWN))
                    )
                    .imageIdSmall(new SimpleStringProperty("send-mail-small"))
                    .label(new SimpleStringProperty(Labels.TASKACTION_SEND_MAIL.getString()))
                    .build();
        }
        return sendAsMailAct;
    }

    /**
     * Flips the show-completed flag of the task section; the same property is the toggle state, so
     * the On and Off images, labels and tooltips follow it.
     */
    public ActionPm getShowCompletedTasksAct() {
        if (showCompletedTasksAct == null) {
            showCompletedTasksAct = new ToogleActionBuilder()
                    .action(event -> taskSectionPm.showCompletedTasksProperty().set(!taskSectionPm.showCompletedTasksProperty().get()))
                    .enabled(taskListSelection.selectedTaskListProperty().isNotNull())
                    .keyCombinations(XCollectionUtils.createList(new KeyCodeCombination(KeyCode.H, KeyCombination.SHORTCUT_DOWN)))
                    .toggle(taskSectionPm.showCompletedTasksProperty())
                    .imageIdOn("task-hide-completed")
                    .imageIdOff("task-show-completed")
                    .imageIdSmallOn("task-hide-completed-small")
                    .imageIdSmallOff("task-show-completed-small")
                    .labelOn(Labels.TASKACTION_HIDE_COMPLETED_TASKS.getString())
                    .labelOff(Labels.TASKACTION_SHOW_COMPLETED_TASKS.getString())
                    .toolTipOn(Labels.TASKACTION_HIDE_COMPLETED_TASKS_TOOLTIP.getString())
                    .toolTipOff(Labels.TASKACTION_SHOW_COMPLETED_TASKS_TOOLTIP.getString())
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_SHOW_COMPLETED)
                    .build();
        }
        return showCompletedTasksAct;
    }

    /**
     * Jumps from a virtual list to the list that owns the selected task, adjusting recycle bin
     * mode and the search query when the task is not in the loaded tree, then expands, selects and
     * scrolls to it.
     */
    public ActionPm getShowInOriginalListAct() {
        if (showInOriginalListAct == null) {
            showInOriginalListAct = new ActionBuilder()
                    .action(event -> {
                        // Read before switching lists, because changing the selected list can
                        // change the task selection.
                        final LocalTask selectedTask = taskSelection.getSelectedTask();
                        // Select original task list
                        taskListSelection.setSelectedItemById(selectedTask.getListId());
                        // A null lookup means the task is not in the tree now shown for its own
                        // list; only then are recycle bin mode and the search query touched.
                        if (taskSectionPm.getTaskTree().getNodeById(selectedTask.getId()) == null) {
                            // Switch to recycle bin mode if necessary.
                            taskSectionPm.showRecycleBinProperty().set(selectedTask.isDeleted());
                            // Clears any active query so a filter cannot keep the task hidden
                            // after the switch.
                            searchSectionPm.removeQuery();
                        }
                        // Expand path to selected task
                        taskSectionPm.expandPathToTask(selectedTask);
                        // Select the task
                        taskSelection.setSelectedTask(selectedTask);
                        // Ensure selected task is visible
                        Platform.runLater(() -> {
                            // Runs on a later FX pulse, after this handler has returned, so the
                            // index is read after the list switch, expansion and selection have
                            // been processed; -1 means the task was not found and nothing scrolls.
                            int idx = taskSelection.indexOfSelectedTask();
                            if (idx > -1) {
                                taskSectionPm.taskTableScrollToProperty().setValue(idx);
                            }
                        });
                    })
                    .enabled(taskSelection.selectedTaskNodeProperty().isNotNull()
                            .and(taskSelection.selectedTaskNodeTypeProperty().isNotEqualTo(ClusterTreeNode.class))
                            .and(taskListSelection.isVirtualTaskListSelectedProperty())
                    )
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.O, KeyCombination.SHORTCUT_DOWN)
                            )
                    )
                    .imageId(new SimpleStringProperty("task-home"))
                    .imageIdSmall(new SimpleStringProperty("task-home-small"))
                    .label(new SimpleStringProperty(Labels.TASKACTION_SHOW_TASK_IN_ORIG_LIST.getString()))
                    .build();
        }
        return showInOriginalListAct;
    }

    /**
     * Toggles the task section's recycle bin flag, using that flag as toggle state for the On and
     * Off variants.
     */
    public ActionPm getShowRecycleBinAct() {
        if (showRecycleBinAct == null) {
            showRecycleBinAct = new ToogleActionBuilder()
                    .action(event -> taskSectionPm.showRecycleBinProperty().set(!taskSectionPm.showRecycleBinProperty().get()))
                    .enabled(
                            taskListSelection.selectedTaskListProperty().isNotNull()
                                    .and(taskListSelection.isVirtualTaskListSelectedProperty().not())
                    )
                    .toggle(taskSectionPm.showRecycleBinProperty())
                    .imageIdOn("task-hide-recycle-bin")
                    .imageIdOff("task-show-recycle-bin")
                    .imageIdSmallOn("task-hide-recycle-bin-small")
                    .imageIdSmallOff("task-show-recycle-bin-small")
                    .labelOn(Labels.TASKACTION_HIDE_RECYCLE_BIN.getString())
                    .labelOff(Labels.TASKACTION_SHOW_RECYCLE_BIN.getString())
                    .toolTipOn(Labels.TASKACTION_HIDE_RECYCLE_BIN_TOOLTIP.getString())
                    .toolTipOff(Labels.TASKACTION_SHOW_RECYCLE_BIN_TOOLTIP.getString())
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_SHOW_RECYCLE_BIN)
                    .build();
        }
        return showRecycleBinAct;
    }

    /**
     * Toggles the completed state of the selected task on SPACE; no label, image or toolbar button
     * is set here.
     */
    public ActionPm getToggleCompletedStateAct() {
        if (toggleCompletedStateAct == null) {
            toggleCompletedStateAct = new ActionBuilder()
                    .action(event -> taskSectionPm.toogleSelectedTaskCompletedState())
                    .enabled(taskSelection.selectedTaskNodeProperty().isNotNull()
                            .and(taskSelection.selectedTaskNodeTypeProperty().isNotEqualTo(ClusterTreeNode.class))
                            .and(taskSelection.hasDeletedTaskProperty().not()))
                    .keyCombinations(
                            XCollectionUtils.createList(
                                    new KeyCodeCombination(KeyCode.SPACE)
                            )
                    )
                    .build();
        }
        return toggleCompletedStateAct;
    }

    /**
     * Opens the bulk update dialog for the current selection; a returned template is applied to
     * the selected tasks, a null result changes nothing, and focus is handed back in either case.
     */
    public ActionPm getUpdateMultipleTasksAct() {
        if (updateMultipleTasksAct == null) {
            updateMultipleTasksAct = new ActionBuilder()
                    .action(event -> {
                        TaskUpdateTemplate template = new TaskUpdateTemplateView(new TaskUpdateTemplatePm(taskSelection)).showAndGetResult();
                        if (template != null) {
                            taskSectionPm.updateTasks(template);
                        }
                        taskSectionPm.requestFocusProperty().set(true);
                    })
                    .enabled(taskSelection.hasMultipleSelectedTasksProperty().and(taskSelection.hasNotDeletedTaskProperty()))
                    .imageId(new SimpleStringProperty("task-update-multiple"))
                    .imageIdSmall(new SimpleStringProperty("task-update-multiple-small"))
                    .label(new SimpleStringProperty(Labels.TASKACTION_BULK_UPDATE.getString()))
                    .toolTip(new SimpleStringProperty(Labels.TASKACTION_BULK_UPDATE_TOOLTIP.getString()))
                    .toolbarButtonEnum(ToolbarButtonEnum.TASK_BULK_UPDATE)
                    .build();
        }
        return updateMultipleTasksAct;
    }

    // @formatter:on

    private void deleteTask(boolean deletedRecursive) {
        // Tries the delete with true as the second argument; only when that returns false is the
        // warning dialog built, and only on OK is the delete repeated with false.
        if (!taskSectionPm.deleteSelectedTask(deletedRecursive, true)) {
            boolean hasChildren = taskSelection.hasTaskWithChildren();
            // Recursive texts are used only when recursion was asked for and the selection has a
            // task with children. Example: plain delete passes false, so it always gets the plain
            // texts, whatever the children.
            boolean deleteRecursiveMsg = deletedRecursive && hasChildren;
            OptionPaneView op = new OptionPaneView(OptionPaneView.OptionType.WARNING, App.instance().getMainView());
            op.setTitle(deleteRecursiveMsg ? Messages.DELETE_TASK_RECURSIVE_TITLE : Messages.DELETE_TASK_TITLE);
            op.setSubTitle(deleteRecursiveMsg ? Messages.DELETE_TASK_RECURSIVE_SUBTITLE : Messages.DELETE_TASK_SUBTITLE);
            // One selected task gets a message without a count; otherwise the count passed is the
            // number of selected tasks not yet deleted. Example: three tasks selected, one already
            // deleted, gives 2.
            if (taskSelection.hasSingleSelectedTask()) {
                op.setMessage(deleteRecursiveMsg ? Messages.DELETE_TASK_RECURSIVE_MESSAGE : Messages.DELETE_TASK_MESSAGE);
            } else {
                op.setMessage(deleteRecursiveMsg ? Messages.DELETE_TASK_RECURSIVE_MULTIPLE_MESSAGE : Messages.DELETE_TASK_MULTIPLE_MESSAGE, taskSelection.getSelectedTaskIdsNotDeleted().size());
            }
            if (OptionPaneView.Selection.OK == op.showAndGetResult()) {
                taskSectionPm.deleteSelectedTask(deletedRecursive, false);
            }
        }
        // Focus returns to the task section after every path: delete done, cancelled, or
        // confirmed.
        taskSectionPm.requestFocusProperty().setValue(true);
    }

    /**
     * Checked first because Desktop.getDesktop throws when the platform has no desktop support;
     * the result is false in that case instead of an exception.
     */
    private boolean isSendMailSupported() {
        if (Desktop.isDesktopSupported()) {
            return Desktop.getDesktop().isSupported(Desktop.Action.MAIL);
        }
        return false;
    }

    /**
     * True when the recycle bin is not shown, or when a virtual list is selected, so in a virtual
     * list the recycle bin flag never disables an action. Each call creates a new binding.
     */
    private BooleanBinding notInRecycleBinMode() {
        return taskSectionPm.showRecycleBinProperty().not().or(taskListSelection.isVirtualTaskListSelectedProperty());
    }

}
