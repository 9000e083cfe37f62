package de.velvelor.tasklist.entity;

import de.velvelor.application.i18n.Labels;
import de.velvelor.application.properties.SystemProperties;
import de.velvelor.base.entity.SortProperty;
import de.velvelor.base.enums.IEnumWithLabel;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Class representing a Google task list that is stored locally.
 * 
 * 
 */
public class LocalTaskList extends AbstractTaskEntity {

    public static final String PROP_ACCOUNT = "accountId";

    public static final String PROP_TYPE = "type";

    private Long accountId;
    
    private boolean defaultList;

    private boolean defaultSearchList;
    
    /**
     * The JavaFX properties are not serializable, hence transient; writeObject and readObject
     * carry their plain values instead.
     */
    private transient StringProperty icon = new SimpleStringProperty();

    private Long id;

    private List<SortProperty> sortOrder;

    private String taskQuery;
    
    private transient ObjectProperty<Long> taskCount = new SimpleObjectProperty<>();
    
    private transient ObjectProperty<Long> taskCompletedCount = new SimpleObjectProperty<>();

    private transient ObjectProperty<Long> taskUncompletedCount = new SimpleObjectProperty<>();
    
    /**
     * GENERAL as default keeps the name editable, so a name can be set before the real type is
     * assigned.
     */
    private TaskListType type = TaskListType.GENERAL;

    /**
     * Constructor for {@link #LocalTaskList} without name and account.
     */
    public LocalTaskList() {
        this(null, null);
    }
    
    /**
     * Constructor for {@link #LocalTaskList}.
     * 
     * @param name name of the {@link #LocalTaskList}
     * @param accountId 
     */
    public LocalTaskList(String name, Long accountId) {
        // The name property is written directly rather than through setName, which skips the
        // editability check; with the default type GENERAL that check would pass anyway.
        this.name.set(name);
    	this.accountId = accountId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public String getIcon() {
    	return icon.get();
    }
    
    @Override
	public Long getId() {
        return id;
    }

	/**
     * In the case of a type with fixed name like {@link TaskListType#ALL}
     * the name of the {@link TaskListType} will be answered.
     * 
     * Otherwise the field with the name will be answered.
     */
    @Override
    public String getName() {
        // For types with a fixed name, the stored name is ignored and the localized label of the
        // type is returned.
        return isNameEditable() ? super.getName() : type.getLabel().getString();
    }

    /**
     * @return list
     */
    public List<SortProperty> getSortOrder() {
        return sortOrder;
    }

    public Long getTaskCompletedCount() {
        return taskCompletedCount.get();
	}

    /**
     * Returns the number of tasks of this task list.
     * 
     * @return long number of tasks
     */    
    public Long getTaskCount() {
        return taskCount.get();
    }

    /**
     * Returns the query string which is used for {@link TaskListType#SEARCH SEARCH} queries.
     * 
     * @return the taskQuery query string
     */
    public String getTaskQuery() {
        return taskQuery;
    }

    public Long getTaskUncompletedCount() {
        return taskUncompletedCount.get();
	}

    public TaskListType getType() {
        return type;
    }

    public boolean hasSortOrder() {
        // A null sort order and an empty one both count as no sort order.
        return sortOrder != null && sortOrder.size() > 0;
    }

    /**
     * Check whether this {@link LocalTaskList} has a non-empty {@code taskQuery} string.
     * 
     * @return boolean
     */
    public boolean hasTaskQuery() {
        return XStringUtils.isNotEmpty(taskQuery);
    }

    /**
     * @return property in {@code icon}
     */
    public StringProperty iconProperty() {
        return icon;
    }
    
    public boolean isDefaultList() {
    	return defaultList;
    }

    public boolean isDefaultSearchList() {
        return defaultSearchList;
    }

    public boolean isNameEditable() {
        // && binds tighter than ||: GENERAL lists are always editable, SEARCH lists only when they
        // are not the default search list, all other types never.
        return type == TaskListType.GENERAL || type == TaskListType.SEARCH && !defaultSearchList;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    /**
     * Sets if this {@link LocalTaskList} is the default task list.
     * 
     * @param defaultList mark indicating whether this is the default task list
     */
    public void setDefaultList(boolean defaultList) {
        this.defaultList = defaultList;
    }

    /**
     * Sets the flag indicating the default search list which is a special
     * {@link LocalTaskList} with {@link LocalTaskList#getType() type} {@link TaskListType#SEARCH SEARCH}.
     * 
     * @param defaultSearchList
     */
    public void setDefaultSearchList(boolean defaultSearchList) {
        // The flag may only be set to true once the type is SEARCH, so setType has to come first;
        // this is only checked with assertions enabled.
        assert type == TaskListType.SEARCH || !defaultSearchList;

        this.defaultSearchList = defaultSearchList;
    }

    public void setIcon(String icon) {
		this.icon.set(icon);
	}

    @Override
    public void setId(Long id) {
    	this.id = id;
    }

    /**
     * Only {@link TaskListType#GENERAL} lists and {@link TaskListType#SEARCH}
     * lists other than the default search list have an editable name.
     * 
     * @throws IllegalStateException if the name is not editable
     */
    @Override
    public void setName(String name) {
        if (!isNameEditable()) {
            // Guards against renaming lists of a type with a fixed name; those get their name from
            // the type label in getName.
            throw new IllegalStateException(
                    "The name of this task list in not editable. TaskList type is '" + type + "'.");
        }
        super.setName(name);
    }

    public void setSortOrder(List<SortProperty> sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTaskCompletedCount(Long taskCompletedCount) {
        this.taskCompletedCount.set(taskCompletedCount);
	}

    public void setTaskCount(Long taskCount) {
    	this.taskCount.set(taskCount);
	}

    public void setTaskQuery(String taskQuery) {
        this.taskQuery = taskQuery;
    }

    public void setTaskUncompletedCount(Long taskIncompletedCount) {
        this.taskUncompletedCount.set(taskIncompletedCount);
	}

     /**
     * Setting the type is tricky! The type has to be set AFTER the {@code name},
     * because {@link #setName(String)} fails for types with a non-editable name.
     * 
     * @param type the type to set
     */
    public void setType(TaskListType type) {
        // Changing the type can make the name non-editable; after that, setName throws for this
        // instance.
        this.type = type;

        // Signal a change in the name, but not set the name!!!
        if (!isNameEditable()) {
            // getName then returns the type label, so whatever value the stored name holds is not
            // seen through getName.
            super.setName(null);
        }
    }

    public ObjectProperty<Long> taskCompletedCountProperty() {
        return taskCompletedCount;
	}

    public ObjectProperty<Long> taskCountProperty() {
        return taskCount;
	}
    
    public ObjectProperty<Long> taskUncompletedCountProperty() {
        return taskUncompletedCount;
	}
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // The debug format adds name, account, icon and the default flag to the output.
        if (SystemProperties.USE_TO_STRING_DEBUG) {
            return toStringDebug();
        }
        
        StringBuilder builder = new StringBuilder();
        builder.append("LocalTaskList [");
        builder.append("id=");
        builder.append(id);
        builder.append(", lastModified=");
        builder.append(getLastModified());
        builder.append(", deleted=");
        builder.append(isDeleted());
        builder.append(", googleId=");
        builder.append(getGoogleId());
        builder.append(", position=");
        builder.append(getPosition());
        builder.append(", priorSiblingId=");
        builder.append(getPriorSiblingId());
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Reads the object from a stream. The transient properties are read
     * explicitly; their values may be {@code null}.
     * 
     * @param in the object input stream
     * @throws ClassNotFoundException 
     * @throws IOException 
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Read non-static and non-transient fields. 
        in.defaultReadObject();

        // Read transient properties. Some values may be null.
        name = new SimpleStringProperty((String) in.readObject());
        // The order of reads must match writeObject exactly: name, icon, taskCount,
        // taskCompletedCount, taskUncompletedCount. Field initializers do not run on
        // deserialization, so each property has to be created here.
        icon = new SimpleStringProperty((String) in.readObject());
        taskCount = new SimpleObjectProperty<Long>((Long) in.readObject());
        taskCompletedCount = new SimpleObjectProperty<Long>((Long) in.readObject());
        taskUncompletedCount = new SimpleObjectProperty<Long>((Long) in.readObject());
    }
    
    private String toStringDebug() {
        StringBuilder builder = new StringBuilder();
        builder.append("LocalTaskList [");
        builder.append("id=");
        builder.append(id);
        builder.append(", name=");
        builder.append(getName());
        builder.append(", lastModified=");
        builder.append(getLastModified());
        builder.append(", deleted=");
        builder.append(isDeleted());
        builder.append(", googleId=");
        builder.append(getGoogleId());
        builder.append(", accountId=");
        builder.append(accountId);
        builder.append(", icon=");
        builder.append(icon);
        builder.append(", position=");
        builder.append(getPosition());
        builder.append(", priorSiblingId=");
        builder.append(getPriorSiblingId());
        builder.append(", defaultList=");
        builder.append(defaultList);
        builder.append(", type=");
        builder.append(type);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Writes the object to a stream. The transient properties are written
     * explicitly; their values may be {@code null}.
     * 
     * @param out the object output stream
     * @throws IOException
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        // Write non-static and non-transient fields. 
        out.defaultWriteObject();

        // Write transient properties.
        out.writeObject(name != null ? name.get() : null);
        // The five writes must stay in the same order as the reads in readObject.
        out.writeObject(icon != null ? icon.get() : null);
        out.writeObject(taskCount != null ? taskCount.get() : null);
        out.writeObject(taskCompletedCount != null ? taskCompletedCount.get() : null);
        out.writeObject(taskUncompletedCount != null ? taskUncompletedCount.get() : null);
    }

    /**
     * Enumeration of all types for task list entries.
     * 
     * 
     */
    public enum TaskListType implements IEnumWithLabel {

        /**
         * All tasks.
         */
        ALL(Labels.TASKLISTTYPE_ALL, true, false),

        /**
         * General type.
         */
        GENERAL(Labels.TASKLISTTYPE_GENERAL, false, true),

        /**
         * All tasks with due date in the past, but not set to completed.
         */
        OVERDUE_TASKS(Labels.TASKLISTTYPE_OVERDUE, true, false),

        /**
         * Search lists where the search query is defined in
         * {@link LocalTaskList#getTaskQuery()}.
         */
        SEARCH(Labels.TASKLISTTYPE_SEARCH, true, true),
        
        /**
         * All tasks with the due date in the following week, but not set to
         * completed.
         */
        TASKS_NEXT_WEEK(Labels.TASKLISTTYPE_NEXT_WEEK, true, false),

        /**
         * All tasks with the due date in the current week, but not set to
         * completed.
         */
        TASKS_THIS_WEEK(Labels.TASKLISTTYPE_THIS_WEEK, true, false),

        /**
         * All tasks with the due date of today to have, but not set to
         * completed.
         */
        TASKS_TODAY(Labels.TASKLISTTYPE_TODAY, true, false),

        /**
         * All tasks with a due date of tomorrow, but not set to completed.
         */
        TASKS_TOMOROW(Labels.TASKLISTTYPE_TOMORROW, true, false);
        
        /**
         * The sorted set of the standard task list types. Initialized lazy by {@link TaskListType#getStandardTaskListTypes()}.
         */
        private static Set<TaskListType> standardTaskListTypes;

        /**
         * The sorted set of the virtual task list types. Initialized lazy by {@link TaskListType#getVirtualTaskListTypes()}.
         */
        private static Set<TaskListType> virtualTaskListTypes;

        /**
         * Returns a sorted set of the standard task list types in the order of declaration:
         * <ul>
         * <li>{@link TaskListType#ALL}</li>
         * <li>{@link TaskListType#OVERDUE_TASKS}</li>
         * <li>{@link TaskListType#TASKS_NEXT_WEEK}</li>
         * <li>{@link TaskListType#TASKS_THIS_WEEK}</li>
         * <li>{@link TaskListType#TASKS_TODAY}</li>
         * <li>{@link TaskListType#TASKS_TOMOROW}</li>
         * </ul>
         * 
         * @return sorted set
         */
        public static synchronized Set<TaskListType> getStandardTaskListTypes() {
            // Built once under the class lock; every call returns the same mutable set instance,
            // so changing it affects all callers.
            if (standardTaskListTypes == null) {
                // Result set will be sorted in the order of declaration.
                standardTaskListTypes = new TreeSet<>();

                // Loop over all task list types.
                TaskListType[] taskListTypes = values();
                for (TaskListType taskListType : taskListTypes) {
                    // Gives six types: all virtual ones except SEARCH. GENERAL is excluded because
                    // it is not virtual.
                    if (taskListType.isVirtual() && taskListType != SEARCH) {
                        // Add only virtual types except for the search type which is
                        // not a default list.
                        standardTaskListTypes.add(taskListType);
                    }
                }
            }
            return standardTaskListTypes;
        }

        /**
         * Returns a sorted set of the virtual task list types in the order of declaration:
         * <ul>
         * <li>{@link TaskListType#ALL}</li>
         * <li>{@link TaskListType#OVERDUE_TASKS}</li>
         * <li>{@link TaskListType#SEARCH}</li>
         * <li>{@link TaskListType#TASKS_NEXT_WEEK}</li>
         * <li>{@link TaskListType#TASKS_THIS_WEEK}</li>
         * <li>{@link TaskListType#TASKS_TODAY}</li>
         * <li>{@link TaskListType#TASKS_TOMOROW}</li>
         * </ul>
         * 
         * @return sorted set
         */
        public static synchronized Set<TaskListType> getVirtualTaskListTypes() {
            if (virtualTaskListTypes == null) {
                // Result set will be sorted in the order of declaration.
                virtualTaskListTypes = new TreeSet<>();

                // Loop over all task list types.
                TaskListType[] taskListTypes = values();
                for (TaskListType taskListType : taskListTypes) {
                    // Gives seven types; GENERAL is the only one left out.
                    if (taskListType.isVirtual()) {
                        // Add only virtual types.
                        virtualTaskListTypes.add(taskListType);
                    }
                }
            }
            return virtualTaskListTypes;
        }

        /**
         * Only GENERAL and SEARCH are declared deletable; SEARCH is the only type that is both
         * virtual and deletable.
         */
        private final boolean deletable;

        /**
         * Label field.
         */
        private final AbstractResource label;

        private final boolean virtual;

        /**
         * Constructor for {@link #TaskListType}.
         * 
         * @param label the label
         * @param virtual the virtual
         * @param deletable whether lists of this type can be deleted
         */
        private TaskListType(Labels label, boolean virtual, boolean deletable) {
            // The constructor parameter order is label, virtual, deletable, which is the order the
            // constant declarations rely on.
            this.label = label;
            this.virtual = virtual;
            this.deletable = deletable;
        }

        @Override
        public AbstractResource getLabel() {
            return label;
        }

        public boolean isDeletable() {
            return deletable;
        }

        /**
         * @return boolean
         */
        public boolean isVirtual() {
            return virtual;
        }
    }
}
