/*
 * Static helpers that convert task and task-list entities between the local model and the Google
 * model, in both directions. Each create method builds a fresh target, sets any structural ids
 * passed in and calls the matching fill method. The fill method copies the content fields and then
 * a shared private helper for the fields common to all entities. Toward Google only the name is
 * shared; toward local the Google id is also written into googleId, which links the local entity
 * to its source.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.entity.Link;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.taskandlist.AbstractTaskEntity;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.Date;
import java.util.Objects;

/**
 * The <tt>Transformer</tt> is a static helper class to convert equivalent local and Google entities into each other.
 */
public class Transformer {

    /**
     * Parent and prior-sibling ids are Google ids given as Strings, unlike the local Long ids of
     * createLocalTask; both are stored as given, null included.
     */
    public static GoogleTask createGoogleTask(final LocalTask localTask, final String parentId, final String priorSiblingId) {
        assert localTask != null;

        GoogleTask googleTask = new GoogleTask();
        googleTask.setParentId(parentId);
        googleTask.setPriorSiblingId(priorSiblingId);

        fillGoogleTask(localTask, googleTask);

        return googleTask;
    }

    /**
     * No Google id is set here; CreateGoogleTaskListAction reads the id from the result only after
     * insertList.
     */
    public static GoogleTaskList createGoogleTaskList(final LocalTaskList localTaskList) {
        assert localTaskList != null;

        GoogleTaskList googleTaskList = new GoogleTaskList();
        fillGoogleTaskList(localTaskList, googleTaskList);

        return googleTaskList;
    }

    /**
     * listId, parentId and priorSiblingId are local ids passed through unchanged, while
     * fillLocalTask copies the Google id into googleId.
     */
    public static LocalTask createLocalTask(final GoogleTask googleTask, final Long listId, final Long parentId,
                                            final Long priorSiblingId) {
        assert googleTask != null;

        LocalTask localTask = new LocalTask();
        localTask.setParentId(parentId);
        localTask.setPriorSiblingId(priorSiblingId);
        localTask.setListId(listId);

        fillLocalTask(googleTask, localTask);

        return localTask;
    }

    /**
     * lastModified is not set here; both create actions copy it from the Google list afterwards.
     */
    public static LocalTaskList createLocalTaskList(final GoogleTaskList googleTaskList, final Long accountId,
                                                    final Long priorSiblingId) {
        assert googleTaskList != null;

        LocalTaskList localTaskList = new LocalTaskList();
        localTaskList.setAccountId(accountId);
        localTaskList.setPriorSiblingId(priorSiblingId);

        fillLocalTaskList(googleTaskList, localTaskList);

        return localTaskList;
    }

    /**
     * Both dates go through XDateUtils.getDateWithoutTime before Objects.equals, so the result
     * depends only on what that helper keeps.
     */
    public static boolean equalsDateWithoutTime(final Date d1, final Date d2) {
        return Objects.equals(XDateUtils.getDateWithoutTime(d1), XDateUtils.getDateWithoutTime(d2));
    }

    /**
     * Overwrites completed date, notes, task date and name; links and the Google id are left as
     * they are, so an existing Google entity keeps its identity.
     */
    public static void fillGoogleTask(final LocalTask localTask, final GoogleTask googleTask) {
        assert googleTask != null;
        assert localTask != null;

        googleTask.setCompletedDate(localTask.getCompletedDate());
        googleTask.setNotes(localTask.getNote());
        googleTask.setTaskDate(localTask.getTaskDate());

        fillAbstractGoogleTaskEntity(localTask, googleTask);
    }

    /**
     * Only the name is copied, so a name is the only change UpdateGoogleTaskListAction pushes to
     * Google.
     */
    public static void fillGoogleTaskList(final LocalTaskList localTaskList, final GoogleTaskList googleTaskList) {
        assert googleTaskList != null;
        assert localTaskList != null;

        fillAbstractGoogleTaskEntity(localTaskList, googleTaskList);
    }

    /**
     * Links are copied through Link.copyLinkList, whereas fillGoogleTask transfers no links.
     */
    public static void fillLocalTask(final GoogleTask googleTask, final LocalTask localTask) {
        assert localTask != null;
        assert googleTask != null;

        localTask.setCompletedDate(googleTask.getCompletedDate());
        localTask.setNote(googleTask.getNotes());
        localTask.setTaskDate(googleTask.getTaskDate());
        localTask.setLinks(Link.copyLinkList(googleTask.getLinks()));

        fillAbstractTaskEntity(googleTask, localTask);
    }

    public static void fillLocalTaskList(final GoogleTaskList googleTaskList, final LocalTaskList localTaskList) {
        assert googleTaskList != null;
        assert localTaskList != null;

        localTaskList.setDefaultList(googleTaskList.isDefaultList());

        fillAbstractTaskEntity(googleTaskList, localTaskList);
    }

    /**
     * True as soon as one of four fields differs: completed and task dates are compared by day
     * through equalsDateWithoutTime, name and note after XStringUtils.getIfNotEmpty on both sides.
     * Links, ids and timestamps are not compared. For example, a completed time moved from 09:00
     * to 17:00 on the same day reports no change.
     */
    public static boolean hasMetaDataChanged(final LocalTask localTask, final GoogleTask googleTask) {
        assert googleTask != null;
        assert localTask != null;

        return !equalsDateWithoutTime(localTask.getCompletedDate(), googleTask.getCompletedDate())
                || CompareUtils.notEquals(XStringUtils.getIfNotEmpty(localTask.getName()),
                        XStringUtils.getIfNotEmpty(googleTask.getName()))
                || CompareUtils.notEquals(XStringUtils.getIfNotEmpty(localTask.getNote()),
                        XStringUtils.getIfNotEmpty(googleTask.getNotes()))
                || !equalsDateWithoutTime(localTask.getTaskDate(), googleTask.getTaskDate());
    }

    private static void fillAbstractGoogleTaskEntity(final AbstractTaskEntity localEntity,
                                                     final AbstractGoogleEntity googleEntity) {
        googleEntity.setName(localEntity.getName());
    }

    /**
     * Writing googleId here is what ties a local entity to its Google counterpart.
     */
    private static void fillAbstractTaskEntity(final AbstractGoogleEntity googleEntity,
                                               final AbstractTaskEntity localEntity) {

        localEntity.setGoogleId(googleEntity.getId());
        localEntity.setName(googleEntity.getName());
    }

    /**
     * Private, so the class cannot be instantiated; all its members are static.
     */
    private Transformer() {
        super();
    }
}
