package de.velvelor.tasklist.dialog;

import de.velvelor.base.util.XBindings;
import de.velvelor.base.util.XCloneUtils;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import java.util.Objects;

import javafx.beans.binding.ObjectExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the selected {@link LocalTaskList} of a task list and exposes
 * properties describing the selection.
 */
public class TaskListSelection implements XBindings.SelectionHolder<LocalTaskList> {

    private static final Log LOG = LogFactory.getLog(TaskListSelection.class);

	/**
	 * While true, setSelectedItem returns at once, so no selection property changes, the reset to
	 * null inside reselect included.
	 */
	private boolean ignoreSelectionUpdates = false;
	
    private final ObjectProperty<LocalTaskList> selectedTaskList = new SimpleObjectProperty<>();
    
    private final BooleanProperty selectedTaskListDeletable = new SimpleBooleanProperty();

    private final SimpleObjectProperty<Integer> selectedTaskListIndex = new SimpleObjectProperty<>();

    private final ObjectProperty<LocalTaskList> selectedTaskListNextSibling = new SimpleObjectProperty<>();

    private final ObjectProperty<LocalTaskList> selectedTaskListPriorSibling = new SimpleObjectProperty<>();
    
    private final StringProperty selectedTaskListTaskQuery = new SimpleStringProperty();

    private final ObjectProperty<TaskListType> selectedTaskListType = new SimpleObjectProperty<>();
    
    private final BooleanProperty isVirtualTaskListSelected = new SimpleBooleanProperty();

    private final ObservableList<LocalTaskList> taskList;    
    
    /**
     * Constructor for {@link #TaskListSelection}.
     * 
     * @param taskList
     *            the task list
     */
    public TaskListSelection(ObservableList<LocalTaskList> taskList) {
        this.taskList = taskList;
    }

    /**
     * Returns a copy of the selected {@link LocalTaskList} 
     * 
     * @return {@link LocalTaskList} 
     */
    public LocalTaskList getSelecetedTaskListAsCopy() {
        // The deep clone lets a caller edit the list without touching the instance held in
        // taskList and in the selection properties.
        return (LocalTaskList) XCloneUtils.cloneDeep(selectedTaskList.getValue());
    }
    
    /**
     * Returns the selected {@link LocalTaskList} or null if not task list is
     * selected.
     * 
     * @return {@link LocalTaskList}
     */
    public LocalTaskList getSelectedTaskList() {
        if (selectedTaskList.getValue() != null) {
            return selectedTaskList.getValue();
        }
        return null;
    }

    /**
     * Returns the {@link LocalTaskList#id} of the selected {@link LocalTaskList} or null if not task list is selected.
     * 
     * @return long
     */
    public Long getSelectedTaskListId() {
        LocalTaskList selectedTaskList = getSelectedTaskList();
        if (selectedTaskList != null) {
            return selectedTaskList.getId();
    	}
        return null;
    }

    /**
     * @return task query of the selected {@link LocalTaskList}
     */
    public String getSelectedTaskListTaskQuery() {
        return selectedTaskListTaskQueryProperty().get();
    }

    /**
     * Returns the {@link TaskListType} of the selected {@link LocalTaskList} or null if not task list is selected.
     * 
     * @return {@link TaskListType}
     */
    public TaskListType getSelectedTaskListType() {
        LocalTaskList selectedTaskList = getSelectedTaskList();
        if (selectedTaskList != null) {
            return selectedTaskList.getType();
    	}
        return null;
    }

    /**
     * Indicates whether a task list is selected.
     * 
     * @return boolean
     */
    public boolean hasSelectedTaskList() {
        return selectedTaskList.getValue() != null;
    }

    /**
     * Checks the selected {@link LocalTaskList} index.
     * 
     * @return index
     */
    public int indexOfSelectedTaskList() {
        if (selectedTaskList.getValue() == null) {
            return -1;
        }
        // indexOf matches by equals and gives -1 when the selected list is no longer contained in
        // taskList.
        return taskList.indexOf(selectedTaskList.getValue());
    }

    public boolean isIgnoreSelectionUpdates() {
		return ignoreSelectionUpdates;
	}

    /**
     * Checks whether the given {@link LocalTaskList} is selected.
     * 
     * @param localTaskList task list to check
     * @return boolean mark indicationg whether the task list is selected
     */
    public boolean isTaskListSelected(LocalTaskList localTaskList) {
        // Passing null returns true exactly when nothing is selected.
        return Objects.equals(selectedTaskListProperty().getValue(), localTaskList);
    }

    /**
     * Selects again the current selected {@link LocalTaskList}, so that all
     * selection properties are updated.
     */
    public void reselect() {
    	// Selecting null first makes every property actually change, so listeners fire even though
    	// the same list is selected again.
    	LocalTaskList selectedList = selectedTaskList.get();
        setSelectedItem(null);
        setSelectedItem(selectedList);
    }

    @Override
	public ObjectExpression<Integer> selectedItemIndexProperty() {
        return selectedTaskListIndex;
    }
    
    public ReadOnlyBooleanProperty selectedTaskListDeletableProperty() {
        return selectedTaskListDeletable;
    }

    public ObjectExpression<LocalTaskList> selectedTaskListNextSiblingProperty() {
        return selectedTaskListNextSibling;
    }

    public ObjectExpression<LocalTaskList> selectedTaskListPriorSiblingProperty() {
        return selectedTaskListPriorSibling;
    }
    
    /**
     * Returns the property holding the selected {@link LocalTaskList}.
     * 
     * @return property
     */
    public ObjectExpression<LocalTaskList> selectedTaskListProperty() {
        return selectedTaskList;
    }

    /**
     * @return property with the task query of the selected {@link LocalTaskList}
     */
    public ReadOnlyStringProperty selectedTaskListTaskQueryProperty() {
        return selectedTaskListTaskQuery;
    }
    
    /**
     * @return property in {@code LocalTaskList}.{@value LocalTaskList#PROP_TYPE}
     */
    public ObjectExpression<TaskListType> selectedTaskListTypeProperty() {
        return selectedTaskListType;
    }
    
    public ReadOnlyBooleanProperty isVirtualTaskListSelectedProperty() {
        return isVirtualTaskListSelected;
    }

    public void setIgnoreSelectionUpdates(boolean ignoreSelectionUpdates) {
		this.ignoreSelectionUpdates = ignoreSelectionUpdates;
	}

    /**
     * Updates the selection properties {@code selectedTaskList*}:
     * <ul>
     * <li>{@code selectedTaskListIndex}</li>
     * <li>{@code selectedTaskListPriorSibling}</li>
     * <li>{@code selectedTaskListNextSibling}</li>
     * <li>{@code selectedTaskListType}</li>
     * <li>{@code selectedTaskListDeletable}</li>
     * <li>{@code isVirtualTaskListSelected}</li>
     * <li>{@code selectedTaskListTaskQuery}</li>
     * </ul>
     * 
     * All properties are reset, if nothing was selected.
     * 
     * @param listToSelect the task list to select, may be null
     */
    @Override
    public void setSelectedItem(LocalTaskList listToSelect) {
        // Checked before anything else, so an ignored call also leaves the index property and the
        // siblings untouched.
        if (ignoreSelectionUpdates) {
        	return;
        }
        
    	if (LOG.isDebugEnabled()) {
    		LOG.debug("task list selected: " + listToSelect);
    	}
    	
        // Saves the next and prior siblings of the given localTaskList-Object. 
        LocalTaskList priorSibling = null;
        LocalTaskList nexSibling = null;
        
        TaskListType taskListType = null;
        Integer listToSelectIndex = null;
        String taskQuery = null;
    	
        Boolean deletable = null;
        
        Boolean virtual = null;

        // if a task list is given, determine its index and its siblings
        if (listToSelect != null) {
            // The index and the siblings come from the current order of taskList, so after the
            // list is reordered they are stale until the next call or reselect.
            listToSelectIndex = taskList.indexOf(listToSelect);

            // set the prior sibling, if it exists 
            if (listToSelectIndex - 1 >= 0) {
                priorSibling = taskList.get(listToSelectIndex - 1);
            }
            // set the next sibling, if it exists
            if (listToSelectIndex + 1 < taskList.size()) {
                nexSibling = taskList.get(listToSelectIndex + 1);
            }

            taskListType = listToSelect.getType();
            // Deletable and virtual follow the type alone, so the default search list counts as
            // deletable like any other SEARCH list.
            deletable = listToSelect.getType().isDeletable();
            virtual = listToSelect.getType().isVirtual();
            
            // sets the taskquery, if it has one
            taskQuery = listToSelect.getTaskQuery();
        }
        // else nothing was selected, so reset all properties and indexes
        // to null
        
        //
        // Set the properties and indexes.
        //
        setSelectedTaskListIndexAndForceChangeEvent(listToSelectIndex);
        selectedTaskList.set(listToSelect);
        selectedTaskListPriorSibling.set(priorSibling);
        selectedTaskListNextSibling.set(nexSibling);
        selectedTaskListType.set(taskListType);

        // A null Boolean is stored as false by the JavaFX boolean property, so a reset leaves both
        // flags false, not empty.
        selectedTaskListDeletable.setValue(deletable);
        isVirtualTaskListSelected.setValue(virtual);

                
        selectedTaskListTaskQuery.set(taskQuery);
    }

    /**
     * Searches the {@link LocalTaskList} with the given id and selects it via
     * {@link #setSelectedItem(LocalTaskList)}. If no list is found, the
     * selection is reset.
     * 
     * @param taskListId id of the task list
     */
    public void setSelectedItemById(Long taskListId) {
        LocalTaskList listToSelect = null;

        // searches the new list
        for(LocalTaskList list : taskList) {
            // The id is compared via equals on taskListId, so it must not be null; the first list
            // with a matching id wins.
            if (taskListId.equals(list.getId())) {
                listToSelect = list;
                break;
            }
        }

        // sets the new list
        setSelectedItem(listToSelect);
    }

    /**
     * Updates the task query of the current selected {@link LocalTaskList}.
     * 
     * @param query the new taskQuery
     */
    public void updateTaskQuery(String query) {
        // The assert only runs with assertions enabled; without them, calling this with no
        // selection fails on the null selected list.
        assert (hasSelectedTaskList());

        //
        // Update the value in the selected task list and propagate the change to
        // the property.
        //
    	getSelectedTaskList().setTaskQuery(query);
    	
    	// The entity field and the property are both set, because the property is not bound to the
    	// entity and would otherwise keep showing the old query.
    	selectedTaskListTaskQuery.setValue(query);
    }
    
    /**
     * Sets the selected {@link LocalTaskList} index and enforces an change
     * event, even the new index is identical with the current index.
     * 
     * @param newValue new index value
     */
    private void setSelectedTaskListIndexAndForceChangeEvent(Integer newValue) {
        // JavaFX only fires a change event when the value differs, so an equal index is set to
        // null first; index 3 then changes 3 to null to 3. If both values are null, nothing fires.
        if (Objects.equals(selectedTaskListIndex.get(), newValue)) {
            // Enforce a change event by setting the index first with null.
            selectedTaskListIndex.set(null);
        }
        selectedTaskListIndex.set(newValue);
    }
}
