/*
 * Builds the tree for all tasks, split into six fixed cluster nodes: overdue, today, tomorrow,
 * later, no due date and done. Each node has a callback that decides membership and a dummy
 * LocalTask as its label, and tasks are ordered by date, then name, then id. The four date nodes
 * and the no-date node accept only open tasks, and done takes every completed one. Because the
 * date ranges do not overlap and leave no day out, each task matches exactly one node.
 */
package de.velvelor.task.dialog.tree;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.compare.ChainedComparator;
import de.velvelor.base.entity.AbstractEntity;
import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.ClusteredSortedTree;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Represents an all tasks tree.
 */
public class AllTasksTree extends ClusteredSortedTree<Long, Long, LocalTask> {
    /**
     * Negative ids of the dummy header tasks, one per cluster node; -500 is not used.
     */
    public static final Long ID_OVERDUE = Long.valueOf(-100L);
    public static final Long ID_TODAY = Long.valueOf(-200L);
    public static final Long ID_TOMORROW = Long.valueOf(-300L);
    public static final Long ID_LATER = Long.valueOf(-400L);
    public static final Long ID_NO_DUE_DATE = Long.valueOf(-600L);
    public static final Long ID_DONE = Long.valueOf(-700L);

    /**
     * Tasks with the same date fall back to name and then to id, so the id settles any remaining
     * tie.
     */
    public static final ChainedComparator<LocalTask> COMPARATOR_TASKDATE_NAME_ID = new ChainedComparator<LocalTask>(LocalTask.DATE_COMPARATOR_ASC,
            AbstractTaskEntity.NAME_COMPARATOR_ASC, AbstractEntity.ID_COMPARATOR_ASC);

    private static List<ClusterTreeNode<LocalTask>> createNodes() {
        List<ClusterTreeNode<LocalTask>> clusterTreeNodes = new ArrayList<ClusterTreeNode<LocalTask>>();

        // Overdue has no lower bound and ends with yesterday, inclusive. Every day bound is
        // computed once here, so the bounds stay fixed for the lifetime of the tree.
        ClusterTreeNode<LocalTask> overdue = new ClusterTreeNode<LocalTask>(new AcceptTasksInDateRangeCallback(null, XDateUtils
                .yesterdayWithoutTime(), Boolean.FALSE));
        overdue.setItem(new LocalTask(ID_OVERDUE, Labels.ALLTASKSTREE_OVERDUE.getString()));
        overdue.setExpanded(true);
        clusterTreeNodes.add(overdue);

        ClusterTreeNode<LocalTask> today = new ClusterTreeNode<LocalTask>(new AcceptTasksWithDateCallback(XDateUtils.todayWithoutTime(), Boolean.FALSE));
        today.setItem(new LocalTask(ID_TODAY, Labels.ALLTASKSTREE_TODAY.getString()));
        today.setExpanded(true);
        clusterTreeNodes.add(today);

        ClusterTreeNode<LocalTask> tomorrow = new ClusterTreeNode<LocalTask>(new AcceptTasksWithDateCallback(XDateUtils.tomorrowWithoutTime(), Boolean.FALSE));
        tomorrow.setItem(new LocalTask(ID_TOMORROW, Labels.ALLTASKSTREE_TOMORROW.getString()));
        tomorrow.setExpanded(true);
        clusterTreeNodes.add(tomorrow);

        // Later starts the day after tomorrow and has no end: if today is the 10th, tomorrow is
        // the 11th and the range starts on the 12th.
        Calendar calendar = XDateUtils.getCalendar(XDateUtils.tomorrowWithoutTime());
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        ClusterTreeNode<LocalTask> later = new ClusterTreeNode<LocalTask>(new AcceptTasksInDateRangeCallback(calendar.getTime(), null, Boolean.FALSE));
        later.setItem(new LocalTask(ID_LATER, Labels.ALLTASKSTREE_LATER.getString()));
        later.setExpanded(true);
        clusterTreeNodes.add(later);

        ClusterTreeNode<LocalTask> noDate = new ClusterTreeNode<LocalTask>(new AcceptTasksWithoutDateCallback(false));
        noDate.setItem(new LocalTask(ID_NO_DUE_DATE, Labels.ALLTASKSTREE_NODUEDATE.getString()));
        noDate.setExpanded(true);
        clusterTreeNodes.add(noDate);

        // Done accepts completed tasks whether or not they have a date.
        ClusterTreeNode<LocalTask> done = new ClusterTreeNode<LocalTask>(AcceptDoneTasksCallback.INSTANCE);
        done.setItem(new LocalTask(ID_DONE, Labels.ALLTASKSTREE_DONE.getString()));
        done.setExpanded(true);
        clusterTreeNodes.add(done);

        return clusterTreeNodes;
    }

    /**
     * Initializes a new instance of the {@link AllTasksTree} class.
     */
    public AllTasksTree() {
        // createNodes runs for each new instance, so each new tree gets fresh day bounds.
        super(createNodes(), COMPARATOR_TASKDATE_NAME_ID);
    }
}
