/*
 * Keeps the task count badges of task lists current by recounting them on a background thread. The
 * constructor subscribes to notifications that can change counts, such as query edits, content
 * changes, list creation or deletion, finished synchronisation and preference changes. Each
 * listener turns its notification into a set of list ids and offers it to a bounded queue. The
 * TaskCounterThread takes one set at a time, resolves the ids through ListAccessor, runs count
 * queries through ILocalTaskSearchService, and publishes the results on the JavaFX application
 * thread. Nothing is processed until start() is called after build().
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.preference.enums.TaskCountModeEnum;
import de.velvelor.preference.notifications.AbstractPrefChangeNotification;
import de.velvelor.synchronization.Synchronizer;
import de.velvelor.task.dialog.SearchSectionPm;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.task.service.ILocalTaskSearchService;
import de.velvelor.task.service.TaskQueryBuilder;
import de.velvelor.task.service.impl.query.parser.ParseException;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskCounter {

  private static final Log LOG = LogFactory.getLog(TaskCounter.class);

  /**
   * Filter fragments joined to a base query to count only completed or only uncompleted tasks;
   * updateCountForList picks one according to taskCountMode.
   */
  private static final String EXP_COMPLETED = "completed=y";
  private static final String EXP_UNCOMPLETED = "completed=n";
  /**
   * The single worker that drains the queue; it runs only after start() is called.
   */
  private final TaskCounterThread taskCounterThread = new TaskCounterThread();
  /**
   * Set by the worker for the length of one batch, so isBusy also reports work in progress after
   * the set has left the queue.
   */
  private boolean busy = false;
  /**
   * Read by the worker for every list and replaced by the task list preference listener; NONE
   * stops new ids from being queued.
   */
  private TaskCountModeEnum taskCountMode = TaskCountModeEnum.OVERALL;
  private final ILocalTaskSearchService localTaskSearchService;
  private final TaskQueryBuilder taskQueryBuilder;
  private final ListAccessor listAccessor;
  /**
   * Each entry is one batch of list ids. At most 100 batches can wait; addListIdsToQueue uses
   * offer, so a batch that arrives when the queue is full is dropped with a warning.
   */
  private final ArrayBlockingQueue<Set<Long>> queue = new ArrayBlockingQueue<>(100);

  /**
   * Registers one notification listener per trigger. Each listener only computes which list ids
   * need a recount; the counting happens later on the worker thread.
   */
  private TaskCounter(final Builder builder) {
    assert builder != null;
    localTaskSearchService = builder.localTaskSearchService;
    taskCountMode = builder.taskCountMode;
    taskQueryBuilder = builder.taskQueryBuilder;
    listAccessor = new ListAccessor(builder.taskList);
    // A changed search query affects only the list it belongs to, so only that id is queued.
    builder.notificationManager
           .addNotificationListener(
                                    SearchSectionPm.QueryChangedNotification.class,
                                    n -> addListIdsToQueue(XCollectionUtils.createSet(n.taskList.getId())));
    // The changed lists are queued together with every virtual list.
    builder.notificationManager
           .addNotificationListener(
                                    TaskSectionPm.TaskListContentChangeNotification.class,
                                    n -> addListIdsToQueue(XCollectionUtils.createSet(n.changedListIds(),
                                                                                      listAccessor.getAllVirtualListIds())));
    // After a reload every known list is recounted.
    builder.notificationManager
           .addNotificationListener(
                                    TaskListSectionPm.TaskListsReloadedNotification.class,
                                    n -> addListIdsToQueue(listAccessor.getAllTaskListIds()));
    // A new list needs an initial count, so its id is queued.
    builder.notificationManager
           .addNotificationListener(
                                    TaskListSectionPm.TaskListCreatedNotification.class,
                                    n -> addListIdsToQueue(XCollectionUtils.createSet(n.getCreatedTaskList().getId())));
    /*
     * Updating the counter of all virtual lists covers the case that a general list was deleted ...
     */
    builder.notificationManager
           .addNotificationListener(
                                    TaskListSectionPm.TaskListDeletedNotification.class,
                                    n -> {
                                      // Deleting a virtual list queues nothing; its id drops out
                                      // of ListAccessor through the list change listener.
                                      if (n.getDeletedTaskList().getType() == LocalTaskList.TaskListType.GENERAL) {
                                        addListIdsToQueue(listAccessor.getAllVirtualListIds());
                                      }
                                    });
    builder.notificationManager
           .addNotificationListener(Synchronizer.SynchronisationFinishedNotification.class,
                                    n -> {
                                      // Synchronisation of an account other than the active one is
                                      // ignored, and so is any synchronisation while no account is
                                      // active.
                                      final Long aciveAccountId = builder.activeAccountHolder.getActiveAccountId();
                                      if (aciveAccountId != null && aciveAccountId.equals(n.getAccountId())) {
                                        addListIdsToQueue(listAccessor.getAllTaskListIds());
                                      }
                                    });
    builder.notificationManager
           .addNotificationListener(
                                    AbstractPrefChangeNotification.GenralPrefChangeNotification.class,
                                    n -> {
                                      /*
                                       * We only need to recalculate, if the first day of week changed.
                                       */
                                      if (!n.getOldValue().getFirstDayOfWeek().equals(n.getNewValue().getFirstDayOfWeek())) {
                                        // Only virtual lists are queued here; general lists are
                                        // not recounted on this preference change.
                                        addListIdsToQueue(listAccessor.getAllVirtualListIds());
                                      }
                                    });
    builder.notificationManager
           .addNotificationListener(
                                    AbstractPrefChangeNotification.TaskListPrefChangeNotification.class,
                                    notification -> {
                                      if (!notification.getOldValue().getTaskCountMode()
                                                                     .equals(notification.getNewValue().getTaskCountMode())) { // TODO: only use Observables
                                        // The new mode must be stored before queueing, because
                                        // addListIdsToQueue discards ids while the mode is NONE. A
                                        // switch from NONE to OVERALL would otherwise be dropped.
                                        taskCountMode = notification.getNewValue().getTaskCountMode();
                                        /*
                                         * Update task counter only, there is something to count.
                                         */
                                        if (taskCountMode != TaskCountModeEnum.NONE) {
                                          LOG.debug("task count mode has been changed, trigger recount of all lists");
                                          addListIdsToQueue(listAccessor.getAllTaskListIds());
                                        } else {
                                          // No recount will run in NONE mode, so every list's
                                          // three counts are cleared directly to null.
                                          for (final LocalTaskList l : listAccessor.getAllTaskLists()) {
                                            l.setTaskCount(null);
                                            l.setTaskCompletedCount(null);
                                            l.setTaskUncompletedCount(null);
                                          }
                                        }
                                      }
                                    });
  }

  /**
   * True while a batch is waiting in the queue or is being counted.
   */
  public boolean isBusy() {
    return (queue.size() > 0) || busy;
  }

  /**
   * Starts the worker. Until this is called, notifications only fill the queue, up to its 100
   * batch limit.
   */
  public void start() {
    taskCounterThread.start();
  }

  /**
   * Ignored in NONE mode. Never blocks the notifying thread: offer returns false at once when the
   * queue is full.
   */
  private void addListIdsToQueue(final Set<Long> listIds) {
    if (taskCountMode == TaskCountModeEnum.NONE) {
      return;
    }
    if (!queue.offer(listIds)) {
      LOG.warn("TaskCounter queue is full.");
    }
  }

  /**
   * Returns null unless the mode needs a second count. A base query Q is wrapped as "(Q) &
   * completed=y"; the parentheses keep any operators inside Q grouped. An empty base query uses
   * the count fragment alone.
   */
  private Long executeCompletedCount(final Long accountId, final String baseQuery, final String countQuery, final Boolean deleted)
    throws ParseException {
    if (mustCountCompletedTasks()) {
      final String q = XStringUtils.isEmpty(baseQuery) ? countQuery : "(" + baseQuery + ") & " + countQuery;
      return localTaskSearchService.countTasksInAccount(accountId, q, deleted);
    }
    return null;
  }

  /**
   * Counts the tasks of the whole account that match the query; the deleted flag is passed through
   * unchanged.
   */
  private long executeCount(final Long accountId, final String query, final Boolean deleted) throws ParseException {
    return localTaskSearchService.countTasksInAccount(accountId, query, deleted);
  }

  /**
   * Only these two modes need a second query. OVERALL shows the total alone.
   */
  private boolean mustCountCompletedTasks() {
    return taskCountMode == TaskCountModeEnum.OVERALL_AND_COMPLETED || taskCountMode == TaskCountModeEnum.OVERALL_AND_UNCOMPLETED;
  }

  /**
   * Runs on the worker thread. It computes a total and, depending on the mode, one completed or
   * uncompleted count by list type, then hands both to the FX thread.
   */
  private void updateCountForList(final LocalTaskList list) {
    LOG.debug("update count for '" + list.getName() + "'");
    long count = 0;
    Long completedCount = null;
    try {
      // Example: in OVERALL_AND_COMPLETED this is "completed=y". In every other mode it is
      // "completed=n", but it is only used when mustCountCompletedTasks is true.
      final String completedQuery =
        (taskCountMode == TaskCountModeEnum.OVERALL_AND_COMPLETED) ? EXP_COMPLETED : EXP_UNCOMPLETED;
      switch (list.getType()) {
        case GENERAL:
          // General lists are counted by list id rather than through an account-wide query.
          count = localTaskSearchService.countTasksInList(list.getId(), null);
          completedCount =
            mustCountCompletedTasks() ? localTaskSearchService.countTasksInList(list.getId(), completedQuery) : null;
          break;
        case SEARCH:
          // A search list with no query gets zero for both counts without querying.
          if (XStringUtils.isNotEmpty(list.getTaskQuery())) {
            count = executeCount(list.getAccountId(), list.getTaskQuery(), null);
            completedCount = executeCompletedCount(list.getAccountId(), list.getTaskQuery(), completedQuery, null);
          } else {
            count = 0;
            completedCount = 0L;
          }
          break;
        case ALL:
          // The ALL list counts every task of the account with deleted set to false.
          count = executeCount(list.getAccountId(), null, false);
          completedCount = executeCompletedCount(list.getAccountId(), null, completedQuery, false);
          break;
        case OVERDUE_TASKS: {
          // The date-based queries are rebuilt from taskQueryBuilder on every recount instead of
          // being cached.
          final String overDueQuery = taskQueryBuilder.createOverdueQuery(null);
          count = executeCount(list.getAccountId(), overDueQuery, false);
          completedCount = executeCompletedCount(list.getAccountId(), overDueQuery, completedQuery, false);
          break;
        }
        case TASKS_NEXT_WEEK: {
          final String nextWeekQuery = taskQueryBuilder.createTasksNextWeekQuery(null);
          count = executeCount(list.getAccountId(), nextWeekQuery, false);
          completedCount = executeCompletedCount(list.getAccountId(), nextWeekQuery, completedQuery, false);
          break;
        }
        case TASKS_THIS_WEEK: {
          final String thisWeekQuery = taskQueryBuilder.createTasksThisWeekQuery(null);
          count = executeCount(list.getAccountId(), thisWeekQuery, false);
          completedCount = executeCompletedCount(list.getAccountId(), thisWeekQuery, completedQuery, false);
          break;
        }
        case TASKS_TODAY: {
          final String todayQuery = taskQueryBuilder.createTasksTodayQuery(null);
          count = executeCount(list.getAccountId(), todayQuery, false);
          completedCount = executeCompletedCount(list.getAccountId(), todayQuery, completedQuery, false);
          break;
        }
        case TASKS_TOMOROW: {
          final String tomorrowQuery = taskQueryBuilder.createTasksTomorrowQuery(null);
          count = executeCount(list.getAccountId(), tomorrowQuery, false);
          completedCount = executeCompletedCount(list.getAccountId(), tomorrowQuery, completedQuery, false);
          break;
        }
        default:
          // Any list type not handled above goes to Emergency with the unexpected value.
          Emergency.unexpectedValueInSwitch(list.getType());
          break;
      }
    } catch (final ParseException e) {
      Emergency.now("Invalid query", e);
    }
    // Boxed into a final local so the runLater lambda can capture it.
    final Long finalCount = count; // just make the compiler happy
    // The single second count goes to exactly one setter. For example, in OVERALL_AND_UNCOMPLETED
    // a result of 4 sets the uncompleted count to 4 and the completed count to null. In OVERALL
    // both are null.
    final Long finalCompletedCount =
      (taskCountMode == TaskCountModeEnum.OVERALL_AND_COMPLETED) ? completedCount : null;
    final Long finalIncompletedCount =
      (taskCountMode == TaskCountModeEnum.OVERALL_AND_UNCOMPLETED) ? completedCount : null;
    // The setters run on the JavaFX application thread, not on the counter thread.
    Platform.runLater(() -> {
      list.setTaskCount(finalCount);
      list.setTaskCompletedCount(finalCompletedCount);
      list.setTaskUncompletedCount(finalIncompletedCount);
    });
  }

  /**
   * Collects the collaborators for TaskCounter. Every field must be set before build();
   * taskCountMode already defaults to OVERALL.
   */
  public static final class Builder {

    private ObservableList<LocalTaskList> taskList;
    private TaskCountModeEnum taskCountMode = TaskCountModeEnum.OVERALL;
    private INotificationManager notificationManager;
    private ILocalTaskSearchService localTaskSearchService;
    private TaskQueryBuilder taskQueryBuilder;
    private ActiveAccountHolder activeAccountHolder;

    public Builder activeAccountHolder(final ActiveAccountHolder activeAccountHolder) {
      this.activeAccountHolder = activeAccountHolder;
      return this;
    }

    /**
     * These checks take effect only when the JVM runs with assertions enabled.
     */
    public TaskCounter build() {
      assert taskList != null;
      assert taskCountMode != null;
      assert notificationManager != null;
      assert localTaskSearchService != null;
      assert taskQueryBuilder != null;
      assert activeAccountHolder != null;
      return new TaskCounter(this);
    }

    public Builder localTaskSearchService(final ILocalTaskSearchService localTaskSearchService) {
      this.localTaskSearchService = localTaskSearchService;
      return this;
    }

    public Builder notificationManager(final INotificationManager notificationManager) {
      this.notificationManager = notificationManager;
      return this;
    }

    public Builder taskCountMode(final TaskCountModeEnum taskCountModeEnum) {
      this.taskCountMode = taskCountModeEnum;
      return this;
    }

    public Builder taskList(final ObservableList<LocalTaskList> taskList) {
      this.taskList = taskList;
      return this;
    }

    public Builder taskQueryBuilder(final TaskQueryBuilder taskQueryBuilder) {
      this.taskQueryBuilder = taskQueryBuilder;
      return this;
    }
  }

  /**
   * Keeps an id lookup and the set of virtual list ids in step with the observable task list. Both
   * the list change listener and the worker thread use it, so every accessor is synchronized.
   */
  private static final class ListAccessor {

    private final Map<Long, LocalTaskList> listById = new HashMap<>();
    private final Set<Long> virtualListIds = Collections.synchronizedSet(new HashSet<>());
    private final ObservableList<LocalTaskList> taskLists;

    private ListAccessor(final ObservableList<LocalTaskList> taskLists) {
      assert taskLists != null;
      this.taskLists = taskLists;
      taskLists.addListener(new ListChangeListener<LocalTaskList>() {

        @Override
        public void onChanged(final Change<? extends LocalTaskList> c) {
          // JavaFX requires next() before a change can be inspected. Only additions and removals
          // rebuild the maps, since other changes leave the ids unchanged.
          c.next();
          if (c.wasRemoved() || c.wasAdded()) {
            updateInternalState();
          }
        }
      });
      // Fills the maps from the lists already present, since the listener only reacts to later
      // changes.
      updateInternalState();
    }

    /**
     * Returns copies, so callers can iterate while a rebuild clears and refills the maps.
     */
    private synchronized Set<Long> getAllTaskListIds() {
      return new HashSet<>(listById.keySet());
    }

    private synchronized Set<LocalTaskList> getAllTaskLists() {
      return new HashSet<>(listById.values());
    }

    private synchronized Set<Long> getAllVirtualListIds() {
      return new HashSet<>(virtualListIds);
    }

    /**
     * Returns null for an id whose list was removed after the id was queued.
     */
    private synchronized LocalTaskList getListForId(final Long taskListId) {
      return listById.get(taskListId);
    }

    /**
     * Rebuilds both structures from scratch on each call, in the order the lists appear in
     * taskLists.
     */
    private synchronized void updateInternalState() {
      listById.clear();
      virtualListIds.clear();
      for (final LocalTaskList l : taskLists) {
        listById.put(l.getId(), l);
        if (l.getType().isVirtual()) {
          virtualListIds.add(l.getId());
        }
      }
    }
  }

  /**
   * Takes one queued batch at a time and recounts its lists one after another, forever.
   */
  private class TaskCounterThread extends Thread {

    public TaskCounterThread() {
      super("TaskCounter");
    }

    @Override
    public void run() {
      for (;;) {
        try {
          // Blocks until a batch arrives; the timeout is long enough to mean waiting indefinitely.
          final Set<Long> listIds = queue.poll(Long.MAX_VALUE, TimeUnit.DAYS);
          busy = true;
          final long t = System.currentTimeMillis();
          for (final Long listId : listIds) {
            final LocalTaskList list = listAccessor.getListForId(listId);
            // Ids of lists that no longer exist are skipped.
            if (list != null) {
              updateCountForList(list);
            }
          }
          LOG.debug("updated '" + listIds.size() + "' list counts in " + (System.currentTimeMillis() - t) + "ms.");
        } catch (final Exception e) {
          LOG.error("Something went wrong in " + getName(), e);
        } finally {
          // Cleared even after a failure, so isBusy does not stay true.
          busy = false;
        }
      }
    }
  }
}
