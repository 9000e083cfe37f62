/*
 * Groups tasks by the calendar day of their last modification, with one cluster node per day and
 * the newest day first. Each node is labelled with a dummy task that shows the formatted date.
 * Inside a node, tasks are sorted by last modification descending, then by id. The constructor
 * builds the clusters from the item list and then passes the same list to listToTree.
 */
package de.velvelor.task.dialog.tree;

import de.velvelor.base.compare.ChainedComparator;
import de.velvelor.base.entity.AbstractEntity;
import de.velvelor.base.tree.ClusterTreeNode;
import de.velvelor.base.tree.ClusteredSortedTree;
import de.velvelor.base.tree.IAcceptItemCallback;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Represents a recycle bin tree.
 */
public class RecycleBinTree extends ClusteredSortedTree<Long, Long, LocalTask> {
    private static final String DATE_FORMAT_PATTERN = "EEEE, dd. MMMM yyyy";
    public static final ChainedComparator<LocalTask> COMPARATOR_LASTMODIFIED_ID = new ChainedComparator<LocalTask>(
        AbstractTaskEntity.LASTMODIFIED_COMPARATOR_DES, AbstractEntity.ID_COMPARATOR_ASC);

    private static List<ClusterTreeNode<LocalTask>> createClusterNodes(List<LocalTask> items) {
        // The SimpleDateFormat uses the default locale, so day and month names follow it. An empty
        // list yields no clusters.
        DateFormat dateTimeFormat = new SimpleDateFormat(DATE_FORMAT_PATTERN);
        if (XCollectionUtils.isEmpty(items)) {
            return Collections.<ClusterTreeNode<LocalTask>> emptyList();
        }

        // Reverse order on the Date keys makes values() come out newest day first.
        Map<Date, ClusterTreeNode<LocalTask>> clusterNodesPerDate = new TreeMap<Date, ClusterTreeNode<LocalTask>>(
            Collections.reverseOrder());

        // Dummy ids count down from -100 in the order each day is first met, not by date. Days met
        // as the 10th, 12th and 10th give -100 for the 10th and -101 for the 12th, yet the 12th is
        // listed first.
        long idSequence = -100;
        for (LocalTask localTask : items) {
            // getLastModified must not be null, because it is unboxed here.
            Date lastModifiedDate = XDateUtils.getDateWithoutTime(new Date(localTask.getLastModified().longValue()));

            if (!clusterNodesPerDate.containsKey(lastModifiedDate)) {
                ClusterTreeNode<LocalTask> clusterNode = new ClusterTreeNode<LocalTask>(new AcceptItemCallback(lastModifiedDate));
                LocalTask dummyTask = new LocalTask(Long.valueOf(idSequence--), dateTimeFormat.format(lastModifiedDate));
                dummyTask.setExpanded(true);

                clusterNode.setItem(dummyTask);
                clusterNode.setExpanded(true);
                clusterNodesPerDate.put(lastModifiedDate, clusterNode);
            }
        }

        return new ArrayList<ClusterTreeNode<LocalTask>>(clusterNodesPerDate.values());
    }

    public RecycleBinTree(List<LocalTask> items) {
        super(createClusterNodes(items), COMPARATOR_LASTMODIFIED_ID);

        this.listToTree(items);
    }

    private static class AcceptItemCallback implements IAcceptItemCallback<LocalTask> {
        private final Date lastModifiedDate;

        private AcceptItemCallback(Date lastModifiedDate) {
            assert lastModifiedDate != null;

            this.lastModifiedDate = XDateUtils.getDateWithoutTime(lastModifiedDate);
        }

        @Override
        public boolean accepts(LocalTask item) {
            // Only the day is compared, so all changes made on one day land in that day's node.
            Date itemLastModifiedDate = XDateUtils.getDateWithoutTime(new Date(item.getLastModified().longValue()));
            return this.lastModifiedDate.equals(itemLastModifiedDate);
        }
    }
}
