/*
 * Holds one Google Tasks task as plain mutable state: the list it belongs to, notes, links, due
 * and completion dates, and its place in the tree through parent id, prior sibling id and
 * position. The IHierarchical getters and setters expose that tree placement, but expansion is
 * fixed, since isExpanded is always true and setExpanded throws. Completion has no flag of its own
 * and is read from completedDate. The PROP_ constants give field names as strings, and
 * POSITION_COMPARATOR orders tasks by position.
 */
package de.velvelor.google.entity;

import de.velvelor.application.properties.SystemProperties;
import de.velvelor.base.compare.GenericPropertyComparator;
import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.entity.Link;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GoogleTask extends AbstractGoogleEntity implements IHierarchical<String, String> {

    /**
     * Orders tasks by the property named "position" through GenericPropertyComparator; being
     * static final, one instance serves every caller.
     */
    public static final Comparator<GoogleTask> POSITION_COMPARATOR = new GenericPropertyComparator<GoogleTask>("position");

    /**
     * Property names as strings, each spelled like the field it names.
     */
    public static final String PROP_PRIOR_SIBLING_ID = "priorSiblingId";

    public static final String PROP_COMPLETED_DATE = "completedDate";
    public static final String PROP_LIST_ID = "listId";
    public static final String PROP_NOTES = "notes";
    public static final String PROP_PARENT_ID = "parentId";
    public static final String PROP_POSITION = "position";
    public static final String PROP_TASK_DATE = "taskDate";

    /**
     * Null means the task is open; any date means it is completed, as isCompleted reads it.
     */
    private Date completedDate;

    private List<Link> links;

    /**
     * Id of the containing task list; neither toString form prints it.
     */
    private String listId;
    private String notes;
    private String parentId;
    private String position;
    private String priorSiblingId;
    private Date taskDate;

    public Date getCompletedDate() {
        return completedDate;
    }

    public List<Link> getLinks() {
        return links;
    }

    public String getListId() {
        return listId;
    }

    public String getNotes() {
        return notes;
    }

    @Override
    public String getParentId() {
        return parentId;
    }

    @Override
    public String getPosition() {
        return position;
    }

    @Override
    public String getPriorSiblingId() {
        return priorSiblingId;
    }

    public Date getTaskDate() {
        return taskDate;
    }

    public boolean isCompleted() {
        return completedDate != null;
    }

    /* IHierarchical */

    @Override
    public boolean isExpanded() {
        // Tasks always count as expanded; this state is not stored, so setExpanded refuses any
        // change.
        return true;
    }

    /**
     * Marking complete stamps the current time, so calling this with true again replaces the
     * earlier date; false clears it.
     */
    public void setCompleted(final boolean completed) {
        if (completed) {
            completedDate = new Date();
        } else {
            completedDate = null;
        }
    }

    public void setCompletedDate(final Date completedDate) {
        this.completedDate = completedDate;
    }

    @Override
    public void setExpanded(final boolean expanded) {
        throw new UnsupportedOperationException();
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    public void setListId(final String listId) {
        this.listId = listId;
    }

    public void setNotes(final String notes) {
        this.notes = notes;
    }

    @Override
    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    @Override
    public void setPosition(final String position) {
        this.position = position;
    }

    @Override
    public void setPriorSiblingId(final String priorSiblingId) {
        this.priorSiblingId = priorSiblingId;
    }

    public void setTaskDate(final Date taskDate) {
        this.taskDate = taskDate;
    }

    /**
     * The short form shows only id and lastModified. When SystemProperties.USE_TO_STRING_DEBUG is
     * set, toStringDebug adds the name, tree placement, deleted flag and both dates.
     */
    @Override
    public String toString() {
        if (SystemProperties.USE_TO_STRING_DEBUG) {
            return toStringDebug();
        }
        final StringBuilder builder = new StringBuilder();
        builder.append("GoogleTask [");
        builder.append("id=");
        builder.append(getId());
        builder.append(", lastModified=");
        builder.append(getLastModified());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Notes, links and listId are left out even in this form.
     */
    private String toStringDebug() {
        final StringBuilder builder = new StringBuilder();
        builder.append("GoogleTask [");
        builder.append("id=");
        builder.append(getId());
        builder.append(", name=");
        builder.append(getName());
        builder.append(", parentId=");
        builder.append(parentId);
        builder.append(", priorSiblingId=");
        builder.append(priorSiblingId);
        builder.append(", lastModified=");
        builder.append(getLastModified());
        builder.append(", position=");
        builder.append(position);
        builder.append(", deleted=");
        builder.append(getDeleted());
        builder.append(", completedDate=");
        builder.append(completedDate);
        builder.append(", taskDate=");
        builder.append(taskDate);
        builder.append("]");
        return builder.toString();
    }
}
