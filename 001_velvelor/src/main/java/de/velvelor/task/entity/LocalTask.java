/*
 * Holds one task as a serializable entity: its ids, list, parent link, expand state, due date,
 * note, links and completion, where completion is just whether a completed date is set. Note and
 * completed date live in JavaFX properties so views can bind to them. The static comparators sort
 * tasks by values derived through the getters, and resolveListId looks up the list through the
 * service factory. Because the properties are transient, writeObject and readObject carry their
 * values by hand in a fixed order.
 */
package de.velvelor.task.entity;

import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.properties.SystemProperties;
import de.velvelor.base.compare.AbstractGenericPropertyComparator;
import de.velvelor.base.entity.IHierarchical;
import de.velvelor.base.entity.Link;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A {@link LocalTask} represents a task to do.
 */
@SuppressWarnings("serial")
public class LocalTask extends AbstractTaskEntity implements IHierarchical<Long, Long> {

	/**
	 * Each comparator pair below differs only in the direction flag passed to
	 * AbstractGenericPropertyComparator. The value is computed by getPropertyValue on every
	 * comparison; here a task with a non-empty note or at least one link gives true, one with
	 * neither gives false.
	 */
	public static final Comparator<LocalTask> NOTES_OR_LINKS_COMPARATOR_ASC = new AbstractGenericPropertyComparator<LocalTask, Boolean>(
			"NotesOrLinks", true) { //$NON-NLS-1$

		@Override
		protected Boolean getPropertyValue(final LocalTask bean) {
			return Boolean.valueOf(bean.hasNotesOrLink());
		}
	};

	public static final Comparator<LocalTask> NOTES_OR_LINKS_COMPARATOR_DESC = new AbstractGenericPropertyComparator<LocalTask, Boolean>(
			"NotesOrLinks", false) { //$NON-NLS-1$

		@Override
		protected Boolean getPropertyValue(final LocalTask bean) {
			return Boolean.valueOf(bean.hasNotesOrLink());
		}
	};

	public static final Comparator<LocalTask> NOTE_COMPARATOR_ASC = new AbstractGenericPropertyComparator<LocalTask, String>(
			"Note", true) { //$NON-NLS-1$

		@Override
		protected String getPropertyValue(final LocalTask bean) {
			return bean.getNote();
		}
	};

	public static final Comparator<LocalTask> NOTE_COMPARATOR_DESC = new AbstractGenericPropertyComparator<LocalTask, String>(
			"Note", false) { //$NON-NLS-1$

		@Override
		protected String getPropertyValue(final LocalTask bean) {
			return bean.getNote();
		}
	};

	/**
	 * Sorts by the name of the task's list, not by its id. resolveListId queries the task list
	 * service on every comparison, not once per task.
	 */
	public static final Comparator<LocalTask> LIST_NAME_COMPARATOR_ASC = new AbstractGenericPropertyComparator<LocalTask, String>(
			"ListName", true) { //$NON-NLS-1$

		@Override
		protected String getPropertyValue(final LocalTask bean) {
			return resolveListId(bean);
		}
	};

	public static final Comparator<LocalTask> LIST_NAME_COMPARATOR_DESC = new AbstractGenericPropertyComparator<LocalTask, String>(
			"ListName", false) { //$NON-NLS-1$

		@Override
		protected String getPropertyValue(final LocalTask bean) {
			return resolveListId(bean);
		}
	};

	/**
	 * Looks only at whether a completed date is set, not at its value. Two tasks completed at
	 * different times give the same value here; the CompletedDate pair compares the dates
	 * themselves.
	 */
	public static final Comparator<LocalTask> COMPLETED_COMPARATOR_ASC = new AbstractGenericPropertyComparator<LocalTask, Boolean>(
			"Completed", true, true) { //$NON-NLS-1$

		@Override
		protected Boolean getPropertyValue(final LocalTask bean) {
			return bean.isCompleted();
		}
	};

	public static final Comparator<LocalTask> COMPLETED_COMPARATOR_DESC = new AbstractGenericPropertyComparator<LocalTask, Boolean>(
			"Completed", false, true) { //$NON-NLS-1$

		@Override
		protected Boolean getPropertyValue(final LocalTask bean) {
			return bean.isCompleted();
		}
	};

	public static final Comparator<LocalTask> COMPLETED_DATE_COMPARATOR_ASC = new AbstractGenericPropertyComparator<LocalTask, Date>(
			"CompletedDate", true) { //$NON-NLS-1$

		@Override
		protected Date getPropertyValue(final LocalTask bean) {
			return bean.getCompletedDate();
		}
	};

	public static final Comparator<LocalTask> COMPLETED_DATE_COMPARATOR_DESC = new AbstractGenericPropertyComparator<LocalTask, Date>(
			"CompletedDate", false, true) { //$NON-NLS-1$

		@Override
		protected Date getPropertyValue(final LocalTask bean) {
			return bean.getCompletedDate();
		}
	};

	/**
	 * Compares due dates as epoch milliseconds from getTaskDateAsLong. A task without a due date
	 * supplies null instead of a number.
	 */
	public static final Comparator<LocalTask> DATE_COMPARATOR_ASC = new AbstractGenericPropertyComparator<LocalTask, Long>(
			"Date", true, false) { //$NON-NLS-1$

		@Override
		protected Long getPropertyValue(final LocalTask bean) {
			return bean.getTaskDateAsLong();
		}
	};

	public static final Comparator<LocalTask> DATE_COMPARATOR_DESC = new AbstractGenericPropertyComparator<LocalTask, Long>(
			"Date", false) { //$NON-NLS-1$

		@Override
		protected Long getPropertyValue(final LocalTask bean) {
			return bean.getTaskDateAsLong();
		}
	};

	public static final String PROP_COMPLETED = "completed"; //$NON-NLS-1$

	public static final String PROP_COMPLETED_DATE = "completedDate"; //$NON-NLS-1$

	public static final String PROP_EXPANDED = "expanded"; //$NON-NLS-1$

	public static final String PROP_LIST_ID = "listId"; //$NON-NLS-1$

	public static final String PROP_NOTE = "note"; //$NON-NLS-1$

	public static final String PROP_PARENT_ID = "parentId"; //$NON-NLS-1$

	public static final String PROP_TASK_DATE = "taskDate"; //$NON-NLS-1$

	public static final String PROP_NOTES_OR_LINKS = "notesOrLinks"; //$NON-NLS-1$

	/**
	 * Returns the name of the list found by the task's listId through ServiceFactory. A task
	 * without a listId yields null and triggers no lookup.
	 */
	private static String resolveListId(final LocalTask task) {

		if (task.getListId() != null) {
			return ServiceFactory.instance().getLocalTaskListService().getListById(task.getListId()).getName();
		}

		return null;
	}

	/**
	 * This is the single source of completion state: a non-null date means completed. It is
	 * transient because the property object is not written; writeObject stores its Date value
	 * instead.
	 */
	private transient ObjectProperty<Date> completedDate = new SimpleObjectProperty<>();

	private boolean expanded;

	private Long id;

	/**
	 * setLinks stores the given list object as is, and getLinks returns that same object, so
	 * callers that change it change the task.
	 */
	private List<Link> links;

	private Long listId;

	/**
	 * Transient like completedDate; writeObject and readObject carry its String value.
	 */
	private transient SimpleStringProperty note = new SimpleStringProperty();

	private Long parentId;

	private Date taskDate;

	public LocalTask() {
		super();
	}

	/**
	 * The name goes into the inherited name property. Parent id, dates and note stay unset.
	 */
	public LocalTask(final Long id, final Long listId, final String name) {
		this();
		this.id = id;
		this.listId = listId;
		this.name.set(name);
	}

	public LocalTask(final Long id, final String name) {
		this(id, null, name);
	}

	/**
	 * Chains with a null listId and assigns the real one afterwards. setCompleted runs last: for
	 * true it stamps the current time, so the moment of construction becomes the completion date.
	 */
	public LocalTask(final String name, final String note, final boolean completed, final Date taskDate,
			final Long listId) {
		this(null, null, name);
		this.note.set(note);
		this.taskDate = taskDate;
		this.listId = listId;
		setCompleted(completed);
	}

	/**
	 * Like the boolean variant, but keeps the given completed date, so passing null yields a task
	 * that is not completed.
	 */
	public LocalTask(final String name, final String note, final Date completedDate, final Date taskDate,
			final Long listId) {
		this(null, null, name);
		this.note.set(note);
		this.taskDate = taskDate;
		this.listId = listId;
		setCompletedDate(completedDate);
	}

	public ObjectProperty<Date> completedDateProperty() {
		return completedDate;
	}

	/**
	 * Removes index 0 only when XCollectionUtils reports the list as not empty; otherwise nothing
	 * changes.
	 */
	public void deleteFirstLink() {

		if (XCollectionUtils.isNotEmpty(links)) {
			links.remove(0);
		}
	}

	public Date getCompletedDate() {
		return completedDate.get();
	}

	/**
	 * Gives the URL of the first link, or null when there are no links.
	 */
	public String getFirstLinkUrl() {
		return XCollectionUtils.isNotEmpty(links) ? links.get(0).getLink() : null;
	}

	@Override
	public Long getId() {
		return id;
	}

	public List<Link> getLinks() {
		return links;
	}

	public Long getListId() {
		return listId;
	}

	public String getNote() {
		return note.get();
	}

	@Override
	public Long getParentId() {
		return parentId;
	}

	public Date getTaskDate() {
		return taskDate;
	}

	/**
	 * Gives the due date as milliseconds since the epoch, or null when no due date is set. The
	 * Date comparators sort on this value.
	 */
	public Long getTaskDateAsLong() {
		return taskDate != null ? taskDate.getTime() : null;
	}

	public boolean hasLinks() {
		return XCollectionUtils.isNotEmpty(links);
	}

	/**
	 * Checks, whether the task contains notes.
	 *
	 * @return <code>true</code> if notes are available, <code>false</code> otherwise.
	 */
	public boolean hasNotes() {
		return XStringUtils.isNotEmpty(note.get());
	}

	/**
	 * This is the value the NotesOrLinks comparators sort by.
	 */
	public boolean hasNotesOrLink() {
		return hasNotes() || hasLinks();
	}

	/**
	 * Checks, whether the task has been marked as completed.
	 *
	 * @return true if the task has been marked as completed, false otherwise.
	 */
	public boolean isCompleted() {
		return completedDate.get() != null;
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	public StringProperty noteProperty() {
		return note;
	}

	/**
	 * true overwrites any earlier completed date with the current time. false clears the date,
	 * after which isCompleted returns false.
	 */
	public void setCompleted(final boolean completed) {

		if (completed) {
			completedDate.set(new Date());
		} else {
			completedDate.set(null);
		}
	}

	public void setCompletedDate(final Date completedDate) {
		this.completedDate.set(completedDate);
	}

	@Override
	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
	}

	@Override
	public void setId(final Long id) {
		this.id = id;
	}

	public void setLinks(final List<Link> links) {
		this.links = links;
	}

	/**
	 * Sets the id of the list this task is assigned to.
	 *
	 * @param listId the list id to set.
	 */
	public void setListId(final Long listId) {
		this.listId = listId;
	}

	public void setNote(final String note) {
		this.note.set(note);
	}

	@Override
	public void setParentId(final Long parentId) {
		this.parentId = parentId;
	}

	public void setTaskDate(final Date taskDate) {
		this.taskDate = taskDate;
	}

	@Override
	public String toString() {

		// With the debug switch on, the longer form also shows the name, both dates and a
		// shortened note. The default form leaves that content out.
		if (SystemProperties.USE_TO_STRING_DEBUG) {
			return toStringDebug();
		}

		final StringBuilder builder = new StringBuilder();
		builder.append("LocalTask["); //$NON-NLS-1$

		builder.append("id="); //$NON-NLS-1$
		builder.append(id);

		builder.append(", googleId="); //$NON-NLS-1$
		builder.append(getGoogleId());

		builder.append(", parentId="); //$NON-NLS-1$
		builder.append(parentId);

		builder.append(", priorSiblingId="); //$NON-NLS-1$
		builder.append(getPriorSiblingId());

		builder.append(", lastModified="); //$NON-NLS-1$
		builder.append(getLastModified());

		builder.append(", listId="); //$NON-NLS-1$
		builder.append(listId);

		builder.append(", position="); //$NON-NLS-1$
		builder.append(getPosition());

		builder.append(", deleted="); //$NON-NLS-1$
		builder.append(isDeleted());

		builder.append(", expanded="); //$NON-NLS-1$
		builder.append(expanded);

		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}

	/**
	 * Reads name, completed date and note in the same order writeObject wrote them. Transient
	 * fields are null after defaultReadObject, because their initializers do not run during
	 * deserialization. They must therefore be recreated here before any getter is used.
	 */
	private void readObject(final ObjectInputStream in) throws ClassNotFoundException, IOException {

		// default deserialization
		in.defaultReadObject();

		// reinstantiate properties
		name = new SimpleStringProperty((String) in.readObject());
		completedDate = new SimpleObjectProperty<>((Date) in.readObject());
		note = new SimpleStringProperty((String) in.readObject());
	}

	private String toStringDebug() {

		final StringBuilder builder = new StringBuilder();
		builder.append("LocalTask["); //$NON-NLS-1$

		builder.append("id="); //$NON-NLS-1$
		builder.append(id);

		builder.append(", name="); //$NON-NLS-1$
		builder.append(getName());

		builder.append(", googleId="); //$NON-NLS-1$
		builder.append(getGoogleId());

		builder.append(", parentId="); //$NON-NLS-1$
		builder.append(parentId);

		builder.append(", priorSiblingId="); //$NON-NLS-1$
		builder.append(getPriorSiblingId());

		builder.append(", lastModified="); //$NON-NLS-1$
		builder.append(getLastModified());

		builder.append(", listId="); //$NON-NLS-1$
		builder.append(listId);

		builder.append(", position="); //$NON-NLS-1$
		builder.append(getPosition());

		builder.append(", deleted="); //$NON-NLS-1$
		builder.append(isDeleted());

		builder.append(", completedDate="); //$NON-NLS-1$
		builder.append(completedDate.get());

		builder.append(", taskDate="); //$NON-NLS-1$
		builder.append(taskDate);

		builder.append(", expanded="); //$NON-NLS-1$
		builder.append(expanded);

		builder.append(", note="); //$NON-NLS-1$
		// The note is shortened with truncateWithDots, using a limit of 20.
		builder.append(XStringUtils.truncateWithDots(note.get(), 20));

		builder.append("]"); //$NON-NLS-1$

		return builder.toString();
	}

	/**
	 * JavaFX properties are not serializable, so their current values are written as plain objects
	 * after the default fields. A missing property is written as null. Any change to this order
	 * must be matched in readObject.
	 */
	private void writeObject(final ObjectOutputStream out) throws IOException {

		// default serialization
		out.defaultWriteObject();

		// explicitly handle properties
		out.writeObject(name != null ? name.get() : null);
		out.writeObject(completedDate != null ? completedDate.get() : null);
		out.writeObject(note != null ? note.get() : null);
	}
}
