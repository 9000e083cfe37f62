/*
 * Builds the task tree shown for a task list or for its recycle bin. It takes a query and a
 * comparator from the list's type and settings, fetches the raw tasks through the local task
 * service or the search service, and loads them into a tree that filters and sorts them. Filtering
 * is done by AcceptTaskMatchingQueryCallback, which evaluates the query on each task through a
 * TaskPropertyResolver and the short date format from the general preferences. A ParseException
 * inside the try makes either builder fall back to a plain Tree with no query filtering.
 */
package de.velvelor.task.service.impl;

import de.velvelor.base.compare.ChainedComparator;
import de.velvelor.base.entity.AbstractEntity;
import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.error.Emergency;
import de.velvelor.base.tree.FlatSortedTree;
import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.base.tree.ITree;
import de.velvelor.base.tree.Tree;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.dialog.tree.AcceptTaskMatchingQueryCallback;
import de.velvelor.task.dialog.tree.AllTasksTree;
import de.velvelor.task.dialog.tree.RecycleBinTree;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskSearchService;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.task.service.ILocalTaskTreeBuilderService;
import de.velvelor.task.service.TaskQueryBuilder;
import de.velvelor.task.service.impl.query.parser.ParseException;
import de.velvelor.taskandlist.AbstractTaskEntity;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.IListIdResolver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class LocalTaskTreeBuilderService implements ILocalTaskTreeBuilderService {
    /**
     * Default order for the date-based views: completion state first, then task date and name,
     * with ascending id as the last tie-breaker.
     */
    private static final ChainedComparator<LocalTask> COMPARATOR_COMPLETED_TASKDATE_NAME_ID = new ChainedComparator<LocalTask>(
        LocalTask.COMPLETED_COMPARATOR_ASC,
        LocalTask.DATE_COMPARATOR_ASC,
        AbstractTaskEntity.NAME_COMPARATOR_ASC,
        AbstractEntity.ID_COMPARATOR_ASC);
    /**
     * Default order for SEARCH lists: by name, then ascending id.
     */
    private static final ChainedComparator<LocalTask> COMPARATOR_NAME_ID = new ChainedComparator<LocalTask>(
        AbstractTaskEntity.NAME_COMPARATOR_ASC,
        AbstractEntity.ID_COMPARATOR_ASC);
    /**
     * Default order for GENERAL lists that carry a task query: by stored position, then ascending
     * id.
     */
    private static final ChainedComparator<LocalTask> COMPARATOR_POSITION_ID = new ChainedComparator<LocalTask>(
        AbstractTaskEntity.POSITION_COMPARATOR_ASC,
        AbstractEntity.ID_COMPARATOR_ASC); 
    private final ILocalTaskService localTaskService;
    private final ILocalTaskSearchService localTaskSearchService;
    private final IListIdResolver listIdResolver;
    private final TaskQueryBuilder taskQueryBuilder;
    private final IPreferenceService preferenceService;
        
    /**
     * All five collaborators are required, but the checks are Java asserts, so they only run when
     * the JVM has assertions enabled.
     */
    public LocalTaskTreeBuilderService(
        ILocalTaskService localTaskService,       
        IListIdResolver listIdResolver,
        ILocalTaskSearchService localTaskSearchService,
        IPreferenceService preferenceService,
        TaskQueryBuilder taskQueryBuilder) {
        assert localTaskService != null;
        assert listIdResolver != null;
        assert localTaskSearchService != null;
        assert preferenceService != null;
        assert taskQueryBuilder != null;
        this.localTaskService = localTaskService;
        this.listIdResolver = listIdResolver;
        this.localTaskSearchService = localTaskSearchService;
        this.preferenceService = preferenceService;
        this.taskQueryBuilder = taskQueryBuilder;
    }

    /**
     * Returns an empty Tree(true) for a null list. applyFilter decides whether the list's own
     * query is used, and applySortOrder decides whether the list's stored sort order is used. When
     * the stored order is skipped or absent, the type's default comparator is still chosen. The
     * date views, ALL and SEARCH search the whole account through getAccountId, while GENERAL
     * reads only this list.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ITree<Long, Long, LocalTask> createTreeForList(LocalTaskList list, boolean applyFilter, boolean applySortOrder) {
        if (list == null) {
            return new Tree<Long, Long, LocalTask>(true);
        }
        ITree<Long, Long, LocalTask> taskTree = null;
        List<LocalTask> taskListRaw = null;
        // For the date views a null filter is still passed to the query builder, which adds its
        // date restriction to whatever filter it is given.
        String filter = applyFilter ? list.getTaskQuery() : null;
        // Example: on a TASKS_TODAY list with applySortOrder false this yields
        // COMPARATOR_COMPLETED_TASKDATE_NAME_ID. On a GENERAL list without a query and without a
        // stored order it yields null.
        Comparator<LocalTask> comparator = applySortOrder && list.hasSortOrder() ? sortOrderToComparator(list.getSortOrder()) : getDefaultSortOrderForList(list); 
        try {
            switch (list.getType()) {
                case GENERAL:
                    // The final flag is FALSE here and TRUE in createTreeForRecycleBin, which is
                    // the only difference between the two fetches.
                    taskListRaw = (filter != null) ?
                        localTaskSearchService.findTasksInList(list.getId(), filter, Boolean.FALSE) :
                        localTaskService.getTasksByListId(list.getId(), Boolean.FALSE);
                    // A FlatSortedTree is used only when a stored order is applied with a non-null
                    // comparator or a filter is applied. Example: a GENERAL list with a query,
                    // built with both flags false, gets a default comparator of
                    // COMPARATOR_POSITION_ID but no filter, so it still ends up in Tree(true).
                    if ((comparator != null && applySortOrder) || (filter != null && applyFilter)) {
                        TaskPropertyResolver taskPropertyResolver =
                            new TaskPropertyResolver(listIdResolver);
                        // The query that the search service already applied is also given to the
                        // tree as its accept callback. A null filter means the tree accepts every
                        // task.
                        IAcceptItemCallback<LocalTask> acceptItemCallback = (filter != null) ? 
                            new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat()) : null;
                        taskTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                    }
                    else {
                        taskTree = new Tree<Long, Long, LocalTask>(true);
                    }
                    break;
                case TASKS_TODAY: {
                    // The combined query drives both the account-wide search and the tree's accept
                    // callback, so both use the same condition.
                    filter = taskQueryBuilder.createTasksTodayQuery(filter);
                    taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), filter, false);
                    TaskPropertyResolver taskPropertyResolver = new TaskPropertyResolver(listIdResolver);
                    IAcceptItemCallback<LocalTask> acceptItemCallback = new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat());
                    taskTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                    break;
                }
                // Same steps as TASKS_TODAY, with the query builder's tomorrow query.
                case TASKS_TOMOROW: {
                    filter = taskQueryBuilder.createTasksTomorrowQuery(filter);
                    taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), filter, false);
                    TaskPropertyResolver taskPropertyResolver = new TaskPropertyResolver(listIdResolver);
                    IAcceptItemCallback<LocalTask> acceptItemCallback = new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat());
                    taskTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                    break;
                }
                // Same steps as TASKS_TODAY, with the query builder's this-week query.
                case TASKS_THIS_WEEK: {
                    filter = taskQueryBuilder.createTasksThisWeekQuery(filter);
                    taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), filter, false);
                    TaskPropertyResolver taskPropertyResolver = new TaskPropertyResolver(listIdResolver);
                    IAcceptItemCallback<LocalTask> acceptItemCallback = new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat());
                    taskTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                    break;
                }
                // Same steps as TASKS_TODAY, with the query builder's next-week query.
                case TASKS_NEXT_WEEK: {
                    filter = taskQueryBuilder.createTasksNextWeekQuery(filter);
                    taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), filter, false);
                    TaskPropertyResolver taskPropertyResolver = new TaskPropertyResolver(listIdResolver);
                    IAcceptItemCallback<LocalTask> acceptItemCallback = new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat());
                    taskTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                    break;
                }
                // Same steps as TASKS_TODAY, with the query builder's overdue query.
                case OVERDUE_TASKS: {
                    filter = taskQueryBuilder.createOverdueQuery(filter);
                    taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), filter, false);
                    TaskPropertyResolver taskPropertyResolver = new TaskPropertyResolver(listIdResolver);
                    IAcceptItemCallback<LocalTask> acceptItemCallback = new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat());
                    taskTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                    break;
                }
                case ALL:
                    // The optional filter is used only for the search. The tree gets no accept
                    // callback.
                    taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), filter, false);
                    // The choice depends only on whether the list has a stored sort order, not on
                    // applySortOrder. Without one, AllTasksTree applies its own ordering.
                    taskTree = !list.hasSortOrder() ? new AllTasksTree() :
                        new FlatSortedTree<Long, Long, LocalTask>(null, comparator);
                    break;
                case SEARCH: {
                    // SEARCH always uses the list's query, whatever applyFilter says, and passes
                    // null instead of false as the final flag.
                    String query = list.getTaskQuery();
                    if (query != null) {
                        taskListRaw = localTaskSearchService.findTasksInAccount(list.getAccountId(), query, null);
                    }
                    else {
                        // With no query nothing is fetched, and the tree is still built with a
                        // null-query callback over the empty list.
                        taskListRaw = new ArrayList<LocalTask>();
                    }
                    TaskPropertyResolver taskPropertyResolver =
                        new TaskPropertyResolver(listIdResolver);
                    taskTree = new FlatSortedTree<Long, Long, LocalTask>(
                        new AcceptTaskMatchingQueryCallback(query, taskPropertyResolver, getDateFormat()), comparator);
                    break;
                }
                default:
                    // Any list type not handled above is rejected rather than given an empty tree.
                    throw new IllegalArgumentException("unexpected list type '" + list.getType() + "'");
            }        
        }
        catch (ParseException e) {
            // Whatever taskListRaw holds at the point of failure, a fetched list or still null, is
            // loaded into this plain Tree below.
            taskTree = new Tree<Long, Long, LocalTask>();
        }
        // FlatSortedTree is loaded through its unchecked variant. The cast this needs is why the
        // method carries the unchecked suppression.
        if (taskTree instanceof FlatSortedTree<?, ?, ?>) {
            ((FlatSortedTree<Long, Long, LocalTask>)taskTree).listToTreeUnchecked(taskListRaw);
        }
        else {
            taskTree.listToTree(taskListRaw);
        }
        return taskTree;
    }

    /**
     * Only for GENERAL lists, and that is checked only by an assert. The list's query and stored
     * order are always applied here, with no flags. Returns an empty Tree(true) for a null list.
     */
    @Override
    public ITree<Long, Long, LocalTask> createTreeForRecycleBin(LocalTaskList list) {
        if (list == null) {
            return new Tree<Long, Long, LocalTask>(true);
        }
        assert list.getType() == LocalTaskList.TaskListType.GENERAL;
        ITree<Long, Long, LocalTask> taskTree = null;
        List<LocalTask> taskListRaw = null;
        String filter = list.getTaskQuery();
        Comparator<LocalTask> comparator = list.hasSortOrder() ? sortOrderToComparator(list.getSortOrder()) : getDefaultSortOrderForList(list); 
        try {
            taskListRaw = (filter != null) ?
                localTaskSearchService.findTasksInList(list.getId(), filter, Boolean.TRUE) :
                localTaskService.getTasksByListId(list.getId(), Boolean.TRUE);
            // For a GENERAL list without a query the default comparator is null, so this branch is
            // taken exactly when the list has no stored sort order.
            if (comparator == null && filter == null) {
                taskTree = new RecycleBinTree(taskListRaw);
            }
            else {
                TaskPropertyResolver taskPropertyResolver =
                    new TaskPropertyResolver(listIdResolver);
                IAcceptItemCallback<LocalTask> acceptItemCallback = (filter != null) ? 
                    new AcceptTaskMatchingQueryCallback(filter, taskPropertyResolver, getDateFormat()) : null;
                FlatSortedTree<Long, Long, LocalTask> flatTree = new FlatSortedTree<Long, Long, LocalTask>(acceptItemCallback, comparator);
                // The tree is loaded here, unlike in createTreeForList, so the fallback Tree after
                // a ParseException stays empty.
                flatTree.listToTreeUnchecked(taskListRaw);
                taskTree = flatTree;
            }
        }
        catch (ParseException e) {
            taskTree = new Tree<Long, Long, LocalTask>();
        }
        return taskTree;
    }
    
    /**
     * Gives the order used when no stored sort order applies. Both builders treat a null result as
     * "no sorting needed" unless a filter forces a FlatSortedTree.
     */
    @Override
    public Comparator<LocalTask> getDefaultSortOrderForList(LocalTaskList taskList) {
        LocalTaskList.TaskListType taskListType = taskList.getType();
        switch (taskListType) {
        case GENERAL:
            // Example: a GENERAL list with query "name:x" gets COMPARATOR_POSITION_ID, and one
            // without a query gets null.
            return taskList.getTaskQuery() != null ? COMPARATOR_POSITION_ID : null;
        case TASKS_TODAY:
        case TASKS_TOMOROW:
        case TASKS_THIS_WEEK:
        case TASKS_NEXT_WEEK:
        case OVERDUE_TASKS:
            return COMPARATOR_COMPLETED_TASKDATE_NAME_ID;
        case ALL:
            // ALL reuses the comparator that AllTasksTree defines, so both ways of building that
            // view order tasks alike.
            return AllTasksTree.COMPARATOR_TASKDATE_NAME_ID;
        case SEARCH:
            return COMPARATOR_NAME_ID;
        default:
            // Reached only by a list type that none of the cases above handles.
            throw new IllegalArgumentException("Unknown task list type '" + taskListType + "'");
        }
    }

    /**
     * Appends one comparator per SortProperty in list order, so earlier properties decide first.
     * The list must not be empty, which is checked only by an assert. The property "listId" sorts
     * by list name, not by id. Example: [taskDate DESC, name ASC] gives DATE_DESC, NAME_ASC,
     * ID_DESC.
     */
    @Override
    public Comparator<LocalTask> sortOrderToComparator(List<SortProperty> sortOrder) {
        assert XCollectionUtils.isNotEmpty(sortOrder);
        ChainedComparator<LocalTask> compChain = new ChainedComparator<LocalTask>();
        boolean containsIdAttr = false;
        for (SortProperty sortProperty : sortOrder) {
            switch (sortProperty.getProperty()) {
                case "id": 
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? AbstractEntity.ID_COMPARATOR_ASC : AbstractEntity.ID_COMPARATOR_DESC);
                    containsIdAttr = true;
                    break;
                case "name":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? AbstractTaskEntity.NAME_COMPARATOR_ASC : AbstractTaskEntity.NAME_COMPARATOR_DESC);
                    break;
                case "taskDate":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? LocalTask.DATE_COMPARATOR_ASC : LocalTask.DATE_COMPARATOR_DESC);
                    break;
                case "completed":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? LocalTask.COMPLETED_COMPARATOR_ASC : LocalTask.COMPLETED_COMPARATOR_DESC);
                    break;
                case "completedDate":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? LocalTask.COMPLETED_DATE_COMPARATOR_ASC : LocalTask.COMPLETED_DATE_COMPARATOR_DESC);
                    break;
                case "listId":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? LocalTask.LIST_NAME_COMPARATOR_ASC : LocalTask.LIST_NAME_COMPARATOR_DESC);
                    break;
                case "note":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? LocalTask.NOTE_COMPARATOR_ASC : LocalTask.NOTE_COMPARATOR_DESC);
                    break;
                case "notesOrLinks":
                    compChain.addComparator(sortProperty.getSortDirection() == SortProperty.SortDirection.ASCENDING ? LocalTask.NOTES_OR_LINKS_COMPARATOR_ASC : LocalTask.NOTES_OR_LINKS_COMPARATOR_DESC);
                    break;
                default: 
                    // An unknown property name adds no comparator. Whatever
                    // Emergency.unexpectedValueInSwitch does with it, the loop's own result is
                    // unaffected.
                    Emergency.unexpectedValueInSwitch(sortProperty);
            }
        }
        // id as final tie-breaker keeps the order stable
        if (!containsIdAttr) {
            // Descending id, whereas the fixed default chains above all end with ascending id.
            compChain.addComparator(AbstractEntity.ID_COMPARATOR_DESC);
        }
        return compChain;
    }

    /**
     * The format is read from preferences on every call, so a changed preference applies to the
     * next tree that is built.
     */
    private SimpleDateFormat getDateFormat() {
        return preferenceService.<GeneralPref>getPreferenes(GeneralPref.class).getDateFormat().getFormatShort();
    }
}
