package de.velvelor.task.dialog;

import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.IUiUpdater;
import de.velvelor.base.dialog.model.NoSortingObservableListWrapper;
import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.notification.INotification;
import de.velvelor.base.notification.INotificationListener;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.FlatSortedTree;
import de.velvelor.base.tree.ISortedTree;
import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.Tree;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.tree.TreeProcessor;
import de.velvelor.base.tree.TreeUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XMapUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.enums.TaskSectionLayoutEnum;
import de.velvelor.preference.notifications.AbstractPrefChangeNotification;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.synchronization.Synchronizer.SynchronisationFinishedNotification;
import de.velvelor.synchronization.notification.task.TaskCreatedNotification;
import de.velvelor.synchronization.notification.task.TaskDeletedNotification;
import de.velvelor.synchronization.notification.task.TaskFlaggedAsDeletedNotification;
import de.velvelor.synchronization.notification.task.TaskLastModifiedTsUpdatedNotification;
import de.velvelor.synchronization.notification.task.TaskRestoredNotification;
import de.velvelor.synchronization.notification.task.TaskUpdatedNotification;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.task.dialog.SearchSectionPm.QueryChangedNotification;
import de.velvelor.task.dialog.tree.AllTasksTree;
import de.velvelor.task.dialog.tree.RecycleBinTree;
import de.velvelor.task.dialog.tree.SkipCompletedTasksCallback;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskSearchService;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.task.service.ILocalTaskTreeBuilderService;
import de.velvelor.task.service.LocalTaskHelper;
import de.velvelor.tasklist.dialog.TaskListSelection;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Presentation model of the task section. Changes are written through localTaskService and then
 * mirrored into taskTree, after which the flat taskList is rebuilt, the active account is marked
 * dirty and a TaskListContentChangeNotification names the affected lists.
 */
public class TaskSectionPm extends AbstractDialogPm implements ITaskListHolder {

  /**
   * Viewspecific callback-methods
   */
  public static interface IViewCallBack extends IUiUpdater {

    void forceTaskNoteUpdate();
  }

  public static class Config {

    public ActiveAccountHolder                activeAccountHolder;
    public ILocalTaskTreeBuilderService       localTaskTreeBuilderService;
    public ILocalTaskSearchService            localTaskSearchService;
    public ILocalTaskService                  localTaskService;
    public ILocalTaskListService              localTaskListService;
    public INotificationManager               notificationManager;
    public IPreferenceService                 preferenceService;
    public ISynchronizationService            synchronizationService;
    public I18nPropertyHolder                 i8nPropertyHolder;
    /** The tasklist-selection-pm for the related dialog */
    public TaskListSelection                  taskListSelection;
  }

  /**
   * Names the lists whose task content changed so that other sections can refresh counts or views
   * for exactly those ids.
   */
  public static class TaskListContentChangeNotification implements INotification {

    private final Set<Long> changedListIds;

    public TaskListContentChangeNotification(Long... changedListIds) {
      assert changedListIds != null;
      // The varargs form copies into a HashSet, so a task moved within one list, e.g. (7, 7), is
      // reported as the single id 7.
      this.changedListIds = new HashSet<>(Arrays.asList(changedListIds));
    }

    public TaskListContentChangeNotification(Set<Long> changedListIds) {
      assert changedListIds != null;
      // The given set is kept as is, not copied; callers must not modify it after firing.
      this.changedListIds = changedListIds;
    }

    public Set<Long> changedListIds() {
      return changedListIds;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("TaskListContentChangeNotification [changedListIds=");
      builder.append(changedListIds);
      builder.append("]");
      return builder.toString();
    }
  }

  /**
   * Called as soon as a synchronisation has finished successful or not finished (cancelled or error)
   */
  private class SynchronisationFinishedNotificationListener
          implements INotificationListener<SynchronisationFinishedNotification> {

    /** Id of all lists, where at least one task was changed */
    private final Set<Long> listsWithChangedTasks = new HashSet<>();

    /**
     * These listeners collect the list id of every task created, updated, deleted, flagged or
     * restored, so that notificationReceived can decide whether the shown list needs a reload.
     */
    private SynchronisationFinishedNotificationListener() {

      cfg.notificationManager.addNotificationListener(TaskLastModifiedTsUpdatedNotification.class, n -> {
        LocalTask task = n.getLocalTask();
        // A timestamp-only change is patched into the node already in the tree, without a reload,
        // and only when the task is currently shown.
        if (currentList != null && taskTree.hasNode(task.getId())) {
          taskTree.getNodeItemById(task.getId()).setLastModified(task.getLastModified());
          return;
        }
      });

      cfg.notificationManager.addNotificationListener(TaskDeletedNotification.class,
              (n) -> listsWithChangedTasks.add(n.getLocalTask().getListId()));
      cfg.notificationManager.addNotificationListener(TaskRestoredNotification.class,
              (n) -> listsWithChangedTasks.add(n.getLocalTask().getListId()));
      cfg.notificationManager.addNotificationListener(TaskFlaggedAsDeletedNotification.class,
              (n) -> listsWithChangedTasks.add(n.getLocalTask().getListId()));
      cfg.notificationManager.addNotificationListener(TaskCreatedNotification.class,
              (n) -> listsWithChangedTasks.add(n.getLocalTask().getListId()));
      cfg.notificationManager.addNotificationListener(TaskUpdatedNotification.class,
              (n) -> listsWithChangedTasks.add(n.getLocalTask().getListId()));
    }

    @Override
    public void notificationReceived(SynchronisationFinishedNotification notfication) {
      LOG.debug("Synchronization finished");
      // Synchronisations of other accounts, or finishing while no list is shown, never reload the
      // view.
      boolean isCurrentAccount = currentList != null ? currentList.getAccountId().equals(notfication.getAccountId()) : false;

      if (!isCurrentAccount) {
        return;
      }

      boolean isVirtualList = currentListType.get() != null ? currentListType.get().isVirtual() : false;

      // Virtual lists gather tasks from several lists, so their own id never appears in the
      // collected set and they always reload. A cancelled sync also reloads because its changes
      // may be partial. The collected ids are cleared only here; when no reload happens they carry
      // over to the next sync.
      if (listsWithChangedTasks.contains(currentListId.get()) || isVirtualList || notfication.isCanceled()) {
        listsWithChangedTasks.clear();
        // The note update is forced before the reload, which replaces the tree and selection.
        viewCallBack.forceTaskNoteUpdate();
        loadTasksForList(currentList);
      }
    }
  }

  private final Config cfg;
  // GUI-ITEMS
  /**
   * Ensure focus is requested for ui afterwards
   */
  private final BooleanProperty requestFocus = new SimpleBooleanProperty();
  /**
   * Note-Area Collapsed/Expanded
   */
  private final BooleanProperty noteAreaVisible = new SimpleBooleanProperty();
  private final BooleanProperty showCompletedTasks = new SimpleBooleanProperty(true);

  private LocalTaskList currentList;
  private final SimpleObjectProperty<Long> currentListId = new SimpleObjectProperty<>();
  private final SimpleObjectProperty<TaskListType> currentListType = new SimpleObjectProperty<>();
  /** Observable if the selected task consists a link */
  private final BooleanProperty hasLink = new SimpleBooleanProperty();
  /** Determine to show vertical or horizontal orientation for task and task-details view */
  private final ObjectProperty<TaskSectionLayoutEnum> layout = new SimpleObjectProperty<>();

  /** Active Sort for taskList */
  private final ObservableList<SortProperty> sortOrder = FXCollections.observableArrayList();
  /**
   * Any edit to the sort columns re-sorts the tree and persists the new order on the current list;
   * initializeSortOrderProperty detaches this listener while it fills the list.
   */
  private final ListChangeListener<SortProperty> sortOrderChangeListener = change -> sort(sortOrder);
  /**
   * The complete TreeNode-List for the taskTable. Will be exposed for popup list filter only. If this list changes, tree must be
   * reloaded and the {@link #taskSelection} must be restored
   */
  private final ObservableList<TreeNode<LocalTask>> taskList = new NoSortingObservableListWrapper<>();
  /** Selected TaskNote! For update in Task required! */
  private final StringProperty taskNote = new SimpleStringProperty();
  private final TaskSelection taskSelection = new TaskSelection(this);
  /** Allow to move tasks between list */
  private final BooleanProperty taskListNameColumnEditable = new SimpleBooleanProperty();
  /**
   * The tree instance is replaced by loadTasksForList and sort, so always read the field instead
   * of keeping a reference.
   */
  private ITree<Long, Long, LocalTask> taskTree = new Tree<>(true);
  /** Force Listname column in tasktable to scroll to that position */
  private ObjectProperty<Integer> taskTableScrollTo = new SimpleObjectProperty<>();
  /** show or hide recyclebin */
  private final BooleanProperty showRecycleBin = new SimpleBooleanProperty(false);
  /**
   * Show recycle bin entry only to the general list
   */
  private final BooleanBinding showRecycleBinHeader = new BooleanBinding() {
    {
      // Recomputed whenever the recycle-bin flag or the list type changes.
      bind(showRecycleBin, currentListType);
    }

    @Override
    protected boolean computeValue() {
      return showRecycleBin.get() && currentListType.get() != null && currentListType.get().equals(LocalTaskList.TaskListType.GENERAL);
    }
  };
  private IViewCallBack viewCallBack;

  /**
   * All listeners are registered once here; the view callback must be set before any action that
   * calls forceUiUpdate or forceTaskNoteUpdate.
   */
  public TaskSectionPm(Config cfg) {
    assert cfg != null;
    this.cfg = cfg;

    TaskSectionPref taskSectionPref = getTaskSectionPref();

    // register listeners ----------------------------------
    cfg.taskListSelection.selectedTaskListProperty()
            .addListener((ChangeListener<LocalTaskList>) (observable, ov, nv) -> loadTasksForList(nv));

    // reload if active account has synchronized data
    cfg.notificationManager.addNotificationListener(SynchronisationFinishedNotification.class,
            new SynchronisationFinishedNotificationListener());

    sortOrder.addListener(sortOrderChangeListener);

    // *** Layout --------------------------------
    noteAreaVisible.set(taskSectionPref.isShowNoteArea());
    // Fresh preferences are read before saving so that only the note-area flag is changed and
    // other stored fields are kept.
    noteAreaVisible.addListener((ChangeListener<Boolean>) (observable, ov, nv) -> {
      TaskSectionPref pref = cfg.preferenceService.getPreferenes(TaskSectionPref.class);
      pref.setShowNoteArea(nv);
      cfg.preferenceService.savePreferences(pref);
    });
    layout.set(taskSectionPref.getLayout());
    taskListNameColumnEditable.set(taskSectionPref.isAllowToMoveTasksBetweenLists());

    // Layout and the move-between-lists option follow preference changes live; other task-section
    // preferences are not reapplied here.
    cfg.notificationManager.addNotificationListener(AbstractPrefChangeNotification.TaskPrefChangeNotification.class, n -> {
      layout.setValue(((TaskSectionPref) n.getNewValue()).getLayout());
      taskListNameColumnEditable.set(((TaskSectionPref) n.getNewValue()).isAllowToMoveTasksBetweenLists());
    });

    // register listener for new query -------------------------------
    // show task-list with tasks matching the query
    cfg.notificationManager.addNotificationListener(QueryChangedNotification.class, n -> {
      // A new query replaces the shown list with the search result; focus goes to the table only
      // when there is at least one row.
      loadTasksForList(n.taskList);
      if (XCollectionUtils.isNotEmpty(taskList)) {
        requestFocus.set(true);
      }
    });

    // Listener for general preferences
    cfg.notificationManager.addNotificationListener(AbstractPrefChangeNotification.GenralPrefChangeNotification.class, c -> {
      // Only the week-based lists depend on the first day of the week, so only they reload when it
      // changes.
      if (currentList != null
              && !((GeneralPref) c.getOldValue()).getFirstDayOfWeek().equals(((GeneralPref) c.getNewValue()).getFirstDayOfWeek())) {
        if (currentList.getType() == TaskListType.TASKS_THIS_WEEK || currentList.getType() == TaskListType.TASKS_NEXT_WEEK) {
          loadTasksForList(currentList);
        }
      }
    });

    // register listener to change notes ------------------------------
    taskSelection.selectedTaskNodeProperty().addListener((ChangeListener<TreeNode<LocalTask>>) (observable, oldValue, newValue) -> {
      TreeNode<LocalTask> oldNode = oldValue;
      TreeNode<LocalTask> newNode = newValue;

      // The note being edited belongs to the previously selected node, so it is saved before
      // taskNote is overwritten for the new node.
      if (oldNode != null && CompareUtils.notEquals(oldNode.getItem().getNote(), taskNote.getValue())) {
        oldNode.getItem().setNote(taskNote.getValue());
        // The store update is deferred so that the list refresh and reselection it may trigger do
        // not run inside this selection-change callback.
        Platform.runLater(() -> updateTask(oldNode.getItem()));
      }
      // A null selection clears the note and the link flag.
      updateNoteSectionProperties(newNode != null ? newNode.getItem() : null);
    });

    // completed-tasks
    showCompletedTasks.set(getTaskSectionPref().isShowCompletedTasks());
    // Toggling completed-task visibility only rebuilds the flat list; the tree itself keeps
    // completed tasks.
    showCompletedTasks.addListener((InvalidationListener) observable -> {
      updateTaskListFromTreeAndEnsureSelection();
      requestFocus.set(true);
    });

    // Recycle bin
    showRecycleBin.set(getTaskSectionPref().isShowRecycleBin());

    // if recyclebin-state changes, update tree and tasks
    showRecycleBin.addListener((InvalidationListener) observable -> {
      // The recycle-bin flag decides which kind of tree is built, so the whole list is reloaded.
      loadTasksForList(currentList);
      requestFocus.set(true);
    });
  }

  /**
   * Copy the currently selected tasks to the given target-list. If copyChildren is set, copy also its children
   * @param targetListId
   * @param copyChildren
   */
  public void copySelectedTask(Long targetListId, boolean copyChildren) {
    // Requires a selected task; only the task returned by getSelectedTask is copied, not the whole
    // multi-selection.
    assert targetListId != null;
    assert taskSelection.hasSelectedTask();

    LocalTask selectedTask = taskSelection.getSelectedTask();
    Long selectedTaskId = taskSelection.getSelectedTaskId();

    boolean sameList = selectedTask.getListId().equals(targetListId);
    Long destParentId = null;
    Long destPriorSiblingId = null;

    // Within the same list the copy is placed directly after the original under the same parent;
    // for another list both positions stay null.
    if (sameList) {
      destParentId = selectedTask.getParentId();
      destPriorSiblingId = selectedTask.getId();
    }
    Map<Long, LocalTask> tasks = cfg.localTaskService.copyTask(selectedTaskId, targetListId, destPriorSiblingId, destParentId,
            copyChildren);

    // In a general list only a same-list copy is inserted locally, since a copy into another list
    // is not shown here. Other list types reload because the copy must take its place by that
    // list's ordering.
    if (currentListType.get() == TaskListType.GENERAL) {
      if (sameList) {
        TreeNode<LocalTask> subTreeRoot = TreeUtils.createTreeFromCollection(tasks.values());
        taskTree.insert(subTreeRoot, destParentId, destPriorSiblingId);
        updateTaskListFromTree();
        taskSelection.setSelectedItem(subTreeRoot);
      }
    } else {
      // Reload the tree cause list could have a different sort order
      loadTasksForList(currentList);
    }

    if (sameList) {
      cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(targetListId));
    } else {
      // Both the source and the target list are reported when they differ.
      cfg.notificationManager
              .fireNotification(new TaskListContentChangeNotification(selectedTask.getListId(), targetListId));
    }
    cfg.activeAccountHolder.markActiveAccountAsDirty();
  }

  /**
   * Create the given new task
   * @param newTask
   * @param subtask
   */
  public void createTask(LocalTask newTask, boolean subtask) {
    // Sorted trees position tasks by their comparator, so subtasks cannot be created in them.
    assert !ISortedTree.class.isAssignableFrom(taskTree.getClass()) || !subtask;

    TreeNode<LocalTask> selectedNode = taskSelection.selectedTaskNodeProperty().getValue();

    Long priorSiblingId = null;
    Long parentId = null;

    // For sorted trees, or with nothing selected, parent and prior sibling stay null.
    if (!ISortedTree.class.isAssignableFrom(taskTree.getClass())) { // sorted trees can't do that!
      if (selectedNode != null) {
        if (subtask) {
          parentId = selectedNode.getItem().getId();
          selectedNode.setExpanded(true);
          selectedNode.getItem().setExpanded(true); // Make parent expanded
          // The parent is expanded in the tree, in the task and in the store so that the new
          // subtask is visible now and after a reload.
          cfg.localTaskService.updateExpandState(selectedNode.getItem().getId(), true);
        } else {
          // A non-subtask becomes the next sibling directly after the selected task.
          parentId = selectedNode.getItem().getParentId();
          priorSiblingId = selectedNode.getItem().getId();
        }
      }
    }
    createTask(newTask, parentId, priorSiblingId);
  }

  /**
   * Create the given new task with given hierarchical information (parentId, priorSiblingId)
   * @param newTask
   * @param parentId
   * @param priorSiblingId
   */
  public void createTask(LocalTask newTask, Long parentId, Long priorSiblingId) {
    LOG.debug("create Task " + newTask);

    assert newTask != null;
    assert newTask.getId() == null;
    assert currentListId.getValue() != null; // TaskSection must have a assigned list
    // Tasks may only be created while a general list is shown; virtual and search lists are not
    // creation targets.
    assert currentListType.getValue() == LocalTaskList.TaskListType.GENERAL; // Creation in is only allowed on general-list

    newTask.setParentId(parentId);
    newTask.setPriorSiblingId(priorSiblingId);
    newTask.setListId(currentListId.getValue());
    cfg.localTaskService.createTask(newTask, true);

    // The node is inserted only after the store created the task, so the tree holds the stored
    // task.
    TreeNode<LocalTask> newNode = taskTree.insert(newTask);
    updateTaskListFromTree();
    taskSelection.setSelectedItem(newNode);
    cfg.activeAccountHolder.markActiveAccountAsDirty();
    cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(currentListId.getValue()));
  }

  public SimpleObjectProperty<Long> currentListIdProperty() {
    return currentListId;
  }

  public ObjectExpression<TaskListType> currentListTypeProperty() {
    return currentListType;
  }

  /**
   * Deletes all task nodes from the given node (including node), that are completed. If node==null, whole tree is used
   * @param root
   * @param checkIfConfirmationIsRequired
   * @return true if delete was done or did nothing, cause if not confirmation is required. False if user interaction is required
   */
  public boolean deleteCompletedTasks(TreeNode<LocalTask> root, boolean checkIfConfirmationIsRequired) {
    // A null root means the whole tree.
    if (root == null) {
      root = taskTree.getRootNode();
    }

    // Returns false without deleting anything when the preference asks for confirmation; the
    // caller asks the user and calls again with the check turned off.
    if (checkIfConfirmationIsRequired) {
      TaskSectionPref pref = cfg.preferenceService.getPreferenes(TaskSectionPref.class);
      if (pref.isConfirmCompletedTaskDeleation()) {
        // User interaction requested!
        return false;
      }
    }

    // Traverse tree and get completed tasks
    Set<LocalTask> deletedTasks = new HashSet<>();
    // Collapsed subtrees are visited too, so completed tasks hidden under collapsed parents are
    // deleted as well. Tasks are collected first so that the tree is not changed while it is being
    // traversed.
    new TreeProcessor.Builder<>(root).visitCollapsedSubTrees(true).build().processTree((node, level) -> {
      if (node.getItem().isCompleted()) {
        deletedTasks.add(node.getItem());
      }
    });

    if (!deletedTasks.isEmpty()) {
      Set<Long> listIds = new HashSet<>();
      // Delete all completed tasks!
      for (LocalTask deletedTask : deletedTasks) {
        // Children of each deleted task are moved up; the store returns the tasks whose position
        // changed and those are applied to the tree after the node is removed.
        List<LocalTask> movedTasks = cfg.localTaskService.flagTaskAsDeletedAndMoveChildren(deletedTask.getId(), true);
        taskTree.deleteNodeAndMoveChildren(deletedTask.getId()); // delete all but don't touch the recently children's!
        TreeUtils.updateMovedTasksInTree(taskTree, movedTasks);
        listIds.add(deletedTask.getListId());
      }
      updateTaskListFromTreeAndEnsureSelection();
      cfg.activeAccountHolder.markActiveAccountAsDirty();
      // listIds is a set, so each affected list is reported once.
      cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(listIds.toArray(new Long[listIds.size()])));
    }

    return true;
  }

  /**
   * Deletes selected task. If confirmTaskDeleation in Prefs is set, this method will abort
   * @param deleteSubTree if true, task and all children will flagged as deleted. Otherwise task is flagged as deleted and children
   *          will moved to task location. If on search, selected task will only be flagged as deleted. In that case in {@link TreeNode}
   *          object and initially flagged in db!!
   * @param checkIfConfirmationIsRequired
   * @return true if delete was done or did nothing, cause if not confirmation is required. False if user interaction is required
   */
  public boolean deleteSelectedTask(boolean deleteSubTree, boolean checkIfConfirmationIsRequired) {
    assert taskSelection.hasSelectedTask();

    if (checkIfConfirmationIsRequired) {
      TaskSectionPref pref = cfg.preferenceService.getPreferenes(TaskSectionPref.class);
      // The general confirmation takes precedence; the subtask confirmation applies only when
      // deleting whole subtrees and only if the node returned by getSelectedTaskNode has children.
      if (pref.isConfirmTaskDeleation()) {
        // User interaction requested!
        return false;

      } else if (pref.isConfirmSubTaskDeleation() && deleteSubTree) {
        if (taskSelection.getSelectedTaskNode().hasChildren()) {
          // User interaction requested!
          return false;
        }
      }
    }

    List<TreeNode<LocalTask>> taskNodes = taskSelection.getSelectedTaskNodes();
    List<Long> taskListIds = new ArrayList<>();

    for (TreeNode<LocalTask> taskNode : taskNodes) {
      // Cluster nodes are skipped; only task nodes are flagged as deleted.
      if (taskNode.getClass() == ClusterTreeNode.class) {
        continue; // Skip!
      }

      Long taskId = taskNode.getItem().getId();
      // The same list id can be added several times; the notification's set removes the
      // duplicates.
      taskListIds.add(taskNode.getItem().getListId());
      if (deleteSubTree) {
        cfg.localTaskService.flagTaskAndChildrenAsDeleted(taskId, true);
        taskTree.deleteNodeAndChildren(taskId);
      } else {
        List<LocalTask> movedTasks = cfg.localTaskService.flagTaskAsDeletedAndMoveChildren(taskId, true);
        TreeUtils.updateMovedTasksInTree(taskTree, movedTasks);
        // In a search the deleted task stays visible as a flagged row instead of being removed
        // from the tree.
        if (LocalTaskList.TaskListType.SEARCH.equals(currentListType.get())) {
          // For search, simply set deleted flag
          taskNode.getItem().setDeleted(true);
        } else {
          taskTree.deleteNodeAndMoveChildren(taskId);
        }
        // Re-positions the task when the tree is sorted; does nothing for unsorted trees.
        updateTaskInSortedTree(taskNode.getItem());
      }
    }

    // The flat list and the selection are refreshed once after all selected nodes are processed.
    updateTaskListFromTreeAndEnsureSelection();
    cfg.activeAccountHolder.markActiveAccountAsDirty();
    Long[] taskListIdArray = taskListIds.toArray(new Long[taskListIds.size()]);
    cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(taskListIdArray));

    TreeUtils.prettyDebug(taskTree, LOG);

    return true;
  }

  /**
   * Expand or collapse given node and update the task list. If selectExpandedTask is set, the node is selected afterwards
   * @param node
   * @param expand
   */
  public void expandOrCollapse(TreeNode<LocalTask> node, boolean expand, boolean selectExpandedTask) {
    assert node != null;

    // When selecting the node, the list is rebuilt first so that the node is in taskList when it
    // is selected.
    updateExpandedState(node, expand);
    if (selectExpandedTask) {
      // Update tasklist cause node is now visible if expand (otherwise not)
      updateTaskListFromTree();
      // Set new selected expanded node
      taskSelection.setSelectedItem(node);
    } else {
      updateTaskListFromTreeAndEnsureSelection();
    }

  }

  public void expandOrCollapseAll(boolean expand) {
    expandOrCollapseRecursive(taskTree.getRootNode(), expand);
  }

  public void expandOrCollapseRecursive(TreeNode<LocalTask> root, boolean expand) {
    // The tree's own root is not expanded or collapsed; a given subtree root is, together with all
    // its descendants.
    new TreeProcessor.Builder<>(root).visitCollapsedSubTrees(true).visitClusterNodes(true)
            .visitRootNode(root != taskTree.getRootNode()) // visit root node if not tree root node is choosen
            .build().processTree((node, level) -> {
              // Leaves are never changed, so no expand flag is stored for tasks without children.
              if (node.hasChildren()) {
                updateExpandedState(node, expand);
              }
            });
    updateTaskListFromTreeAndEnsureSelection();
    requestFocus.set(true);
  }

  /**
   * Selected task will be expanded or collapsed and {@link #taskList} will be updated
   * @param expand
   */
  public void expandOrCollapseSelectedTask(boolean expand) {
    expandOrCollapse(taskSelection.getSelectedTaskNode(), expand, true);
  }

  public void expandPathToTask(LocalTask task) {
    assert task != null;
    TreeNode<LocalTask> node = taskTree.getNodeById(task.getId());
    // Unknown tasks are rejected instead of being ignored.
    if (node == null) {
      throw new IllegalArgumentException("Unable to find '" + task + "' in tree");
    }
    TreeNode<LocalTask> parentNode = node.getParent();
    boolean updateTaskListFromTree = false;
    // Every ancestor up to, but not including, the tree root is expanded; the list is rebuilt only
    // if at least one ancestor existed.
    while (parentNode != null && parentNode != taskTree.getRootNode()) {
      updateExpandedState(parentNode, true);
      parentNode = parentNode.getParent();
      updateTaskListFromTree = true;
    }

    if (updateTaskListFromTree) {
      updateTaskListFromTree();
    }
  }

  public TaskSectionPref getTaskSectionPref() {
    return cfg.preferenceService.getPreferenes(TaskSectionPref.class);
  }

  public TaskSelection getTaskSelection() {
    return taskSelection;
  }

  @Override
  public ITree<Long, Long, LocalTask> getTaskTree() {
    return taskTree;
  }

  public ReadOnlyBooleanProperty hasLinkProperty() {
    return hasLink;
  }

  public boolean isSortedTree() {
    return ISortedTree.class.isAssignableFrom(taskTree.getClass());
  }

  public ObjectProperty<TaskSectionLayoutEnum> layoutProperty() {
    return layout;
  }

  /**
   * Rebuilds the tree for the list, or for null an empty selection state; also called to refresh
   * the currently shown list.
   */
  public void loadTasksForList(LocalTaskList list) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("load tasks for list '" + list + "'");
    }

    // A null list counts as non-general, so the recycle-bin tree is never built for it.
    final boolean isGeneralTaskList = list != null ? LocalTaskList.TaskListType.GENERAL == list.getType() : false;

    taskTree = (showRecycleBin.get() && isGeneralTaskList) //
            ? cfg.localTaskTreeBuilderService.createTreeForRecycleBin(list)
            : cfg.localTaskTreeBuilderService.createTreeForList(list, true, true);

    // The sort columns are taken from the new list without triggering sort, which would persist
    // them again.
    initializeSortOrderProperty(list != null ? list.getSortOrder() : null);

    // A different list starts with its first row selected; reloading the same list keeps the
    // selection or the nearest row.
    boolean listWasChanged = !Objects.equals(list, currentList);
    currentList = list;
    currentListId.setValue(list != null ? list.getId() : null);
    currentListType.setValue(list != null ? list.getType() : null);

    if (listWasChanged) {
      updateTaskListFromTree();
      if (taskList.size() > 0) {
        taskSelection.setSelectedItem(taskList.get(0));
      } else {
        taskSelection.setSelectedItem(null);
      }
    } else {
      updateTaskListFromTreeAndEnsureSelection();
    }
    TreeUtils.prettyDebug(taskTree, LOG);
  }

  public void moveSelectedTaskDown() {
    LocalTask selectedTask = taskSelection.getSelectedTask();
    // Requires a next sibling; placing the task after its next sibling moves it down by one.
    LocalTask nextSibling = taskSelection.selectedTaskNextSiblingProperty().getValue().getItem();

    moveTask_internal(selectedTask, selectedTask.getParentId(), nextSibling.getId());

    updateTaskListFromTree();
    taskSelection.setSelectedItem(taskTree.getNodeById(selectedTask.getId()));
    requestFocus.set(true);
  }

  public void moveSelectedTaskLeft() {
    TreeNode<LocalTask> selectedNode = taskSelection.selectedTaskNodeProperty().getValue();

    LocalTask selectedTask = selectedNode.getItem();
    // Requires a parent; the task becomes the sibling directly after its former parent.
    LocalTask parent = taskSelection.selectedTaskParentProperty().getValue().getItem();

    List<TreeNode<LocalTask>> followupSiblings = selectedNode.getFollowupSiblings();

    moveTask_internal(selectedTask, parent.getParentId(), parent.getId());

    // Siblings that followed the task become its children in their original order, so the visible
    // row order stays the same.
    if (XCollectionUtils.isNotEmpty(followupSiblings)) {
      Long priorSiblingId = null;
      for (TreeNode<LocalTask> followup : followupSiblings) {
        moveTask_internal(followup.getItem(), selectedTask.getId(), priorSiblingId);
        priorSiblingId = followup.getItem().getId();
      }
      // The moved task is expanded so that the adopted siblings remain visible.
      updateExpandedState(selectedNode, true);
      updateTaskListFromTree();
    }
    viewCallBack.forceUiUpdate(false);
    taskSelection.setSelectedItem(taskTree.getNodeById(selectedTask.getId()));
    requestFocus.set(true);
  }

  public void moveSelectedTaskRight() {
    TreeNode<LocalTask> selectedNode = taskSelection.selectedTaskNodeProperty().getValue();

    LocalTask selectedTask = selectedNode.getItem();
    TreeNode<LocalTask> priorSibling = taskSelection.selectedTaskPriorSiblingProperty().getValue();

    // The task becomes the last child of its prior sibling.
    Long lastChildId = TreeUtils.getLastChildId(priorSibling);

    moveTask_internal(selectedTask, priorSibling.getItem().getId(), lastChildId);

    // After the move the selected node's parent is the former prior sibling; expanding it keeps
    // the moved task visible.
    updateExpandedState(selectedNode.getParent(), true);
    updateTaskListFromTree();

    viewCallBack.forceUiUpdate(false);
    taskSelection.setSelectedItem(taskTree.getNodeById(selectedTask.getId()));
    requestFocus.set(true);
  }

  public void moveSelectedTaskUp() {
    LocalTask selectedTask = taskSelection.selectedTaskNodeProperty().getValue().getItem();
    TreeNode<LocalTask> priorSibling = taskSelection.selectedTaskPriorSiblingProperty().getValue();
    // Placing the task after the prior sibling's own prior sibling moves it up by one; a null id
    // makes it the first child.
    Long newPriorSiblingId = priorSibling.getItem().getPriorSiblingId();

    moveTask_internal(selectedTask, selectedTask.getParentId(), newPriorSiblingId);

    updateTaskListFromTree();
    taskSelection.setSelectedItem(taskTree.getNodeById(selectedTask.getId()));
    requestFocus.set(true);
  }

  /*
   * Move task within a tasklist. Peforms task-updates and refresh tasklist as well as the current selection
   */
  public void moveTask(LocalTask localTask, Long parentId, Long priorSiblingId) {
    // Tree and store are updated first, then the flat list, then the UI, and only then is the
    // moved node selected.
    moveTask_internal(localTask, parentId, priorSiblingId);
    updateTaskListFromTree();
    viewCallBack.forceUiUpdate(true);
    taskSelection.setSelectedItem(taskTree.getNodeById(localTask.getId()));

  }

  /**
   * Method required for move task from {@link AllTasksList} to any other tasklists (except AllTaskList) a simply passing task to
   * {@link #moveTask(LocalTask, Long, Long)} is not possible cause of the {@link LocalTask} out of the virtual {@link AllTasksList}
   * isn't put into the tree
   * @param task the task to move
   * @param destParentId the parent Id of the new taskList
   * @param destPriorSiblingId the PriorSiblingId of the new task List
   */
  public void moveTaskFromOtherList(LocalTask task, Long destParentId, Long destPriorSiblingId) {
    LOG.debug(
            "moveTaskFromOtherList task: " + task + ", destParentId: " + destParentId + ", destPriorSiblingId: " + destPriorSiblingId);
    assert task != null;
    // The task comes from another list, so it must not already be in this tree, and the target
    // list must not be virtual.
    assert !taskTree.hasNode(task.getId());
    assert !currentListType.getValue().isVirtual();
    // Only a plain Tree accepts an explicit position; other trees require both ids to be null.
    assert taskTree instanceof Tree || destParentId == null && destPriorSiblingId == null;

    Long srcListId = task.getListId();
    Long destListId = currentListId.get();

    Map<Long, LocalTask> movedTasks = cfg.localTaskService.moveTaskToListWithCopyPaste(task.getId(), destListId, destParentId,
            destPriorSiblingId);

    // A null result leaves the tree unchanged and fires no notification.
    if (movedTasks != null) {
      TreeNode<LocalTask> subTreeRoot = TreeUtils.createTreeFromCollection(movedTasks.values());
      taskTree.insert(subTreeRoot, destParentId, destPriorSiblingId);

      cfg.activeAccountHolder.markActiveAccountAsDirty();
      cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(srcListId, destListId));

      updateTaskListFromTree();
      // The returned map is looked up by the original task id to select the moved task.
      taskSelection.setSelectedTask(movedTasks.get(task.getId()));
    }
  }

  public BooleanProperty noteAreaVisibleProperty() {
    return noteAreaVisible;
  }

  public BooleanProperty requestFocusProperty() {
    return requestFocus;
  }

  /**
   * Restore all currently selected task and their subtasks. If multiselection is on task-selections, update affected listids accordingly
   */
  public void restoreSelectedTask() {
    assert taskSelection.hasSelectedTask();

    List<TreeNode<LocalTask>> taskNodes = taskSelection.getSelectedTaskNodes();
    Set<Long> taskListIds = new HashSet<>();

    for (TreeNode<LocalTask> taskNode : taskNodes) {
      if (taskNode.getClass() == ClusterTreeNode.class) {
        continue; // Skip!
      }

      LocalTask task = taskNode.getItem();

      // Tasks that are not deleted are left untouched.
      if (!task.isDeleted()) {
        continue;
      }

      LocalTask restoredTask = cfg.localTaskService.restoreDeletedTask(task.getId(), true, true);
      task.setDeleted(false);
      task.setLastModified(restoredTask.getLastModified());
      taskListIds.add(task.getListId());

      // The recycle bin shows deleted tasks only, so a restored task and its subtree leave the
      // tree there; in a search the row stays with its flag cleared.
      if (showRecycleBin.get() && !LocalTaskList.TaskListType.SEARCH.equals(currentListType.get())) {
        // remove node from tree if not deleted tasks shall be shown
        taskTree.deleteNodeAndChildren(task.getId());
      }

      updateTaskInSortedTree(task);
    }

    updateTaskListFromTreeAndEnsureSelection();
    cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(taskListIds));
    cfg.activeAccountHolder.markActiveAccountAsDirty();
  }

  public void saveTaskSectionPref(TaskSectionPref pref) {
    cfg.preferenceService.savePreferences(pref);
  }

  public void setViewCallBack(IViewCallBack viewCallBack) {
    this.viewCallBack = viewCallBack;
  }

  public BooleanProperty showCompletedTasksProperty() {
    return showCompletedTasks;
  }

  public BooleanBinding showRecycleBinHeaderProperty() {
    return showRecycleBinHeader;
  }

  public BooleanProperty showRecycleBinProperty() {
    return showRecycleBin;
  }

  public ObservableList<SortProperty> sortOrderProperty() {
    return sortOrder;
  }

  public BooleanProperty taskListNameColumnEditableProperty() {
    return taskListNameColumnEditable;
  }

  @Override
  public ObservableList<TreeNode<LocalTask>> taskListProperty() {
    return taskList;
  }

  /**
   * Property for currently selected task note
   * @return
   */
  public StringProperty taskNoteProperty() {
    return taskNote;
  }

  public ObjectProperty<Integer> taskTableScrollToProperty() {
    return taskTableScrollTo;
  }

  public void toogleSelectedTaskCompletedState() {
    LocalTask task = getTaskSelection().getSelectedTask();
    // Toggling always forces a UI update.
    task.setCompleted(!task.isCompleted());
    updateTask(task, true);
  }

  /**
   * Update values for the given task
   * @param updatedTask the new values
   */
  public void updateTask(LocalTask updatedTask) {
    updateTask(updatedTask, false);
  }

  public void updateTask(LocalTask updatedTask, boolean updateUiForce) {
    assert updatedTask != null;
    assert updatedTask.getId() != null;

    LocalTask taskInDb = cfg.localTaskService.getTaskById(updatedTask.getId(), false);

    // A task that no longer exists in the store is ignored, and no notification is fired.
    if (taskInDb == null) {
      LOG.debug("Can't update task '" + updatedTask + "' cause it does'nt exists in the db!");
      return;
    }

    // Will set delete flag and last-modified ts!
    cfg.localTaskService.updateTask(updatedTask, true);

    // Compared with the stored state before updating, to detect a change of list or of the
    // completed flag.
    boolean movedToOtherList = !taskInDb.getListId().equals(updatedTask.getListId());
    Map<Long, LocalTask> movedTasks = null;
    if (movedToOtherList) {
      movedTasks = cfg.localTaskService.moveTaskToListWithCopyPaste(updatedTask.getId(), updatedTask.getListId(), null, null);
    }

    Map<Long, LocalTask> tasksWithUpdatedCompletedFlag = null;
    // A completed-state change can also change other tasks; the store returns every task it
    // changed.
    if (taskInDb.isCompleted() != updatedTask.isCompleted()) {
      tasksWithUpdatedCompletedFlag = cfg.localTaskService.updateTaskCompletedState(updatedTask.getId(), updatedTask.isCompleted());
    }

    LocalTask taskInTree = taskTree.getNodeItemById(updatedTask.getId());
    if (taskInTree != null) {
      if (movedToOtherList) {
        if (XMapUtils.isNotEmpty(movedTasks)) {
          // Work: Move and delete task from list cause destination list isn't loaded or refresh remove list
          if (TaskListType.GENERAL == currentListType.get()) {
            // In a general list the moved tasks are removed from the tree, since the destination
            // list is not shown; other list types reload.
            movedTasks.keySet().stream().forEach(id -> taskTree.deleteNodeAndMoveChildren(id));
          } else {
            loadTasksForList(currentList);
          }
        }
      } else {
        // When the caller passed the tree's own instance there is nothing to copy.
        if (updatedTask != taskInTree) {
          // Do not override indentation-inforamtion cause it is calculated 'on demand' in ui!
          LocalTaskHelper.copyTaskMetaData(updatedTask, taskInTree);
        }

        // Update task for sorted lists (must be re-insert, cause deep sorting)
        updateTaskInSortedTree(updatedTask);
        if (taskSelection.isTaskSelected(updatedTask)) {
          // Ensure selected task is updated if selection changes to another
          updateNoteSectionProperties(updatedTask);
        }

        // More than one entry means other tasks changed too; their completed state is copied into
        // the tree and a UI update is forced.
        if (XMapUtils.isNotEmpty(tasksWithUpdatedCompletedFlag) && tasksWithUpdatedCompletedFlag.size() > 1) {
          for (LocalTask t : tasksWithUpdatedCompletedFlag.values()) {
            LocalTask tInTree = taskTree.getNodeItemById(t.getId());
            if (tInTree != null) {
              LocalTaskHelper.copyTaskMetaData(t, tInTree); // Copy completed-state
              updateTaskInSortedTree(tInTree);
            }
          }
          updateUiForce = true;
        }
      }
      // The flat list is rebuilt only when the task may change position or visibility: in a sorted
      // tree, while completed tasks are hidden, or after moving to another list.
      if (isSortedTree() || !showCompletedTasks.get() || movedToOtherList) {
        updateTaskListFromTreeAndEnsureSelection(); // refresh cause task changes position due sort criteria
      }
      if (updateUiForce) {
        viewCallBack.forceUiUpdate(true);
      }
    }
    // Fire notifications depending on list-movement event.
    if (movedToOtherList) {
      cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(taskInDb.getListId(), updatedTask.getListId()));
    } else {
      cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(updatedTask.getListId()));
    }
    cfg.activeAccountHolder.markActiveAccountAsDirty();
  }

  /**
   * Updates the note-property of current selected task (if note was changed) and update task in data-store.
   */
  public void updateTaskNoteIfChanged() {
    LocalTask selectedTask = taskSelection.getSelectedTask();
    // The store is written only when the note text differs.
    if (selectedTask != null && CompareUtils.notEquals(selectedTask.getNote(), taskNote.getValue())) {
      selectedTask.setNote(taskNote.getValue());
      updateTask(selectedTask);
    }
  }

  /**
   * Apply pattern on one or more tasks. If multi-selection is set, all selected tasks are updated. Tasks marked as deleted are
   * ignored.
   * @param updatedTemplate
   */
  public void updateTasks(TaskUpdateTemplate updatedTemplate) {
    assert updatedTemplate != null;
    assert taskSelection.hasSelectedTask();

    Set<Long> affectedListIds = new HashSet<>();
    for (TreeNode<LocalTask> node : taskSelection.getSelectedTaskNodes()) {
      LocalTask task = node.getItem();

      // Cluster nodes and deleted tasks are skipped.
      if (node instanceof ClusterTreeNode || task.isDeleted()) {
        continue;
      }

      updatedTemplate.applyTemplate(task);
      cfg.localTaskService.updateTask(task, true);
      affectedListIds.add(task.getListId());
      updateTaskInSortedTree(task);
    }

    updateTaskListFromTreeAndEnsureSelection();
    cfg.notificationManager.fireNotification(new TaskListContentChangeNotification(affectedListIds));
    cfg.activeAccountHolder.markActiveAccountAsDirty();
  }

  private void initializeSortOrderProperty(List<SortProperty> sortOrder) {
    // The listener is detached so that filling the list does not call sort, which would rebuild
    // the tree and persist the order again.
    this.sortOrder.removeListener(sortOrderChangeListener);
    if (XCollectionUtils.isNotEmpty(sortOrder)) {
      this.sortOrder.setAll(sortOrder);
    } else {
      this.sortOrder.clear();
    }
    this.sortOrder.addListener(sortOrderChangeListener);
  }

  /**
   * Moves in the tree first, then in the store, and copies the store's position and timestamp into
   * the in-memory task. The flat list is not rebuilt; callers must do that.
   */
  private void moveTask_internal(LocalTask localTask, Long parentId, Long priorSiblingId) {
    LOG.info("move task '" + localTask.getId() + "' to parent '" + parentId + "' under sibling '" + priorSiblingId + "'");
    taskTree.move(localTask.getId(), parentId, priorSiblingId);
    LocalTask movedTask = cfg.localTaskService.moveTask(localTask.getId(), parentId, priorSiblingId, true);
    localTask.setLastModified(movedTask.getLastModified());
    localTask.setPosition(movedTask.getPosition());
    cfg.activeAccountHolder.markActiveAccountAsDirty();
  }

  /**
   * Requires a current list; the order is stored on it.
   */
  private void sort(List<SortProperty> sortOrder) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("sorting task table " + sortOrder);
    }
    // With sort columns an existing FlatSortedTree is re-sorted in place; any other tree is
    // rebuilt as a FlatSortedTree.
    if (XCollectionUtils.isNotEmpty(sortOrder)) {
      if (FlatSortedTree.class.isAssignableFrom(taskTree.getClass())) {
        FlatSortedTree<Long, Long, LocalTask> sortedTree = (FlatSortedTree<Long, Long, LocalTask>) taskTree;
        sortedTree.sort(cfg.localTaskTreeBuilderService.sortOrderToComparator(sortOrder));
      } else {
        List<LocalTask> taskListRaw = TreeUtils.treeToItemList(taskTree, true, true);
        taskTree = new FlatSortedTree<>(cfg.localTaskTreeBuilderService.sortOrderToComparator(sortOrder));
        taskTree.listToTree(taskListRaw);
      }
    } else if (currentList.getType() == LocalTaskList.TaskListType.ALL) {
      List<LocalTask> taskListRaw = TreeUtils.treeToItemList(taskTree, true, false);
      taskTree = new AllTasksTree();
      taskTree.listToTree(taskListRaw);
    } else {
      Comparator<LocalTask> comparator = cfg.localTaskTreeBuilderService.getDefaultSortOrderForList(currentList);
      if (comparator != null) {
        // A list with a default comparator is assumed to already hold a sorted tree.
        ISortedTree<LocalTask> sortedTree = (ISortedTree<LocalTask>) taskTree;
        sortedTree.sort(comparator);
      } else {
        List<LocalTask> taskListRaw = TreeUtils.treeToItemList(taskTree, true, false);
        // Without a comparator the tree is rebuilt the same way loadTasksForList would build it.
        if (showRecycleBin.get() && currentList.getType() == LocalTaskList.TaskListType.GENERAL) {
          taskTree = new RecycleBinTree(taskListRaw);
        } else {
          taskTree = new Tree<>();
          taskTree.listToTree(taskListRaw);
        }
      }
    }
    // A copy is stored so that the list does not share the observable sortOrder.
    currentList.setSortOrder(new ArrayList<>(sortOrder));
    cfg.localTaskListService.updateList(currentList, false);
    updateTaskListFromTreeAndEnsureSelection();
    viewCallBack.forceUiUpdate(true);
  }

  /**
   * Updates node expand-state and task in database accordingly.
   * @param node
   * @param expanded
   */
  private void updateExpandedState(TreeNode<LocalTask> node, boolean expanded) {
    // Nothing is written when the state does not change.
    if (node.isExpanded() != expanded) {
      LocalTask task = node.getItem();
      node.setExpanded(expanded);
      task.setExpanded(expanded);
      // Non-persistent tasks are never written to the store.
      if (task.isPersistent()) {
        // Don't touch database for non-persistant tasks
        // (could be exist in case of a recurrence cluster-node)
        cfg.localTaskService.updateExpandState(task.getId(), expanded);
      }
    }
  }

  private void updateNoteSectionProperties(LocalTask task) {
    taskNote.setValue(task != null ? task.getNote() : null);
    hasLink.setValue(task != null ? task.getFirstLinkUrl() != null : false);
  }

  /**
   * IF tree supports sorting, call {@link ISortedTree#itemUpdated(Object)}
   * @param task
   */
  private void updateTaskInSortedTree(LocalTask task) {
    if (isSortedTree()) {
      ISortedTree<LocalTask> sortedTree = (ISortedTree<LocalTask>) taskTree;
      sortedTree.itemUpdated(task);
    }
  }

  private void updateTaskListFromTree() {
    // The flat list is rebuilt in full; each node's level is set during the traversal.
    taskList.clear();
    new TreeProcessor.Builder<>(taskTree).visitClusterNodes(true) // cause business code get item from node to process -
                                                                  // cluster-nodes need to be visited
            .skipNodeCallback(!showCompletedTasks.get() ? new SkipCompletedTasksCallback() : null).build()
            .processTree((node, level) -> {
              node.sethLevel(level);
              taskList.add(node);
            });
  }

  /**
   * If selected node is still visible, refresh the selected task-node after updating the tasklist ELSE select the task-node at
   * the same index (or the last / first one)
   */
  private void updateTaskListFromTreeAndEnsureSelection() {
    // Save currently selected node and its index in tasklist and reselect if its sill in list or select (same index) if not
    TreeNode<LocalTask> selectedNode = taskSelection.hasSelectedTask() ? taskSelection.getSelectedTaskNodes().get(0) : null;
    // The index is taken before the rebuild, so a row that disappears can be replaced by the row
    // now at its position. Example: selected index 5, and after the rebuild the list has 3 rows,
    // so index 2, the last one, is selected.
    int selectedNodeIdx = selectedNode != null ? taskList.indexOf(selectedNode) : -1;

    updateTaskListFromTree();

    TreeNode<LocalTask> newSelected = null;
    if (selectedNode != null) {
      if (taskList.indexOf(selectedNode) != -1) {
        // Selection is valid (practical select updated node, but its the same in this use case)
        newSelected = taskTree.getNodeById(selectedNode.getItem().getId());
      } else if (taskList.size() > 0) { // select an other node
        if (selectedNodeIdx < taskList.size() && selectedNodeIdx >= 0) {
          newSelected = taskList.get(selectedNodeIdx);
        } else if (selectedNodeIdx >= taskList.size() && taskList.size() > 0) {
          newSelected = taskList.get(taskList.size() - 1);
        }
      }
    }
    // With no usable earlier selection the first row is selected; an empty list clears the
    // selection.
    if (newSelected == null && taskList.size() > 0) {
      newSelected = taskList.get(0);
    }
    taskSelection.setSelectedItem(newSelected);
  }
}
