/*
 * Reads the value of a registered query property from a LocalTask so that task queries can be
 * evaluated against it. List names are looked up through IListIdResolver and cached for the
 * lifetime of each resolver instance.
 */
package de.velvelor.task.service.impl;

import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.impl.query.model.PropertyResolver;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.IListIdResolver;

import java.util.HashMap;
import java.util.Map;

public class TaskPropertyResolver implements PropertyResolver<LocalTask>  {
    private IListIdResolver listIdResolver;
    /**
     * Keyed by list id. Only names that were found are cached, so an id with no list is looked up
     * again on every request.
     */
    private final Map<Long, String> listNameCache = new HashMap<Long, String>();
    
    public TaskPropertyResolver(IListIdResolver listIdResolver) {
        assert listIdResolver != null;
        this.listIdResolver = listIdResolver;
    }

    /**
     * Without clearing, a list renamed while this resolver is in use keeps returning its old
     * cached name.
     */
    public void clearCache() {
        listNameCache.clear();
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getPropertyValue(LocalTask task, String propertyName) {
		switch (propertyName) {
			case TaskPropertyRegistry.PROP_NAME: 
				return (T) task.getName();
			case TaskPropertyRegistry.PROP_NOTE: 
				return (T) task.getNote();
			case TaskPropertyRegistry.PROP_DUE_DATE: 
				return (T) task.getTaskDate();
			case TaskPropertyRegistry.PROP_COMPLETED_DATE:
				// completedDate is the only date passed through XDateUtils.getDateWithoutTime.
				// dueDate is returned as stored.
				return (T) XDateUtils.getDateWithoutTime(task.getCompletedDate());
			case TaskPropertyRegistry.PROP_COMPLETED: 
				return (T) new Boolean(task.isCompleted());
			case TaskPropertyRegistry.PROP_LIST_NAME:
				return (T) getListName(task.getListId());
			case TaskPropertyRegistry.PROP_DELETED: 
				return (T) new Boolean(task.isDeleted());
			default: 
				throw new RuntimeException("'" + propertyName + "' is not a valid property");					
		}
    }

    /**
     * Returns null when the resolver finds no list for the id.
     */
    private String getListName(Long listId) {
        String listName = listNameCache.get(listId);
        if (listName == null) {
			LocalTaskList list = listIdResolver.getListById(listId);
			if (list != null) {
			    listName = list.getName();
			    listNameCache.put(listId, listName);
			}
        }
        return listName;
	}
}
