/*
 * Declares each property name that task queries may use, together with its value type, for the
 * query parser's PropertyRegistry. TaskPropertyResolver reads values from a LocalTask under the
 * same names.
 */
package de.velvelor.task.service.impl;

import de.velvelor.task.service.impl.query.parser.PropertyRegistry;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class TaskPropertyRegistry implements PropertyRegistry {
	public static final String PROP_COMPLETED = "completed";
	public static final String PROP_COMPLETED_DATE = "completedDate";
	public static final String PROP_DUE_DATE = "dueDate";
	public static final String PROP_LIST_NAME = "listName";
	public static final String PROP_NAME = "name";
	public static final String PROP_NOTE = "note";
	public static final String PROP_DELETED = "deleted";

	/**
	 * A TreeSet, so getAllProperties iterates the names in alphabetical order.
	 */
	private static final Set<String> ALL_PROPS = new TreeSet<String>();
	
	private static final Map<String, Class<?>> PROP_TO_TYPE = new HashMap<String, Class<?>>();
	
	static {
		registerProperty(PROP_NAME, String.class);
		registerProperty(PROP_NOTE, String.class);
		registerProperty(PROP_DUE_DATE, Date.class);
		registerProperty(PROP_COMPLETED, Boolean.class);
		registerProperty(PROP_COMPLETED_DATE, Date.class);
		registerProperty(PROP_LIST_NAME, String.class);
		registerProperty(PROP_DELETED, Boolean.class);
	}
	
	/**
	 * Keeps the name set and the type map in step. A new property also needs a case in
	 * TaskPropertyResolver.getPropertyValue, which throws for names it does not handle.
	 */
	private static void registerProperty(String name, Class<?> type) {
		PROP_TO_TYPE.put(name, type);
		ALL_PROPS.add(name);
	}
	
	@Override
	public Set<String> getAllProperties() {
		return ALL_PROPS;
	}

	@Override
	public Class<?> getPropertyType(String propertyName) {
		// Returns null for a name that was never registered.
		return PROP_TO_TYPE.get(propertyName);
	}

}
