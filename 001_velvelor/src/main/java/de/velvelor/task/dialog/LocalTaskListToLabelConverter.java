package de.velvelor.task.dialog;

import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.StringConverter;

/**
 * Maps task lists to labels that are unique within the given list. Labels depend on the order of
 * that list.
 */
public class LocalTaskListToLabelConverter extends StringConverter<LocalTaskList> {

	private final Map<String, LocalTaskList> labelToTaskList = new HashMap<String, LocalTaskList>();

	private final Map<LocalTaskList, String> taskListToLabel = new HashMap<LocalTaskList, String>();

	/**
	 * How many lists with each name have been labelled so far.
	 */
	private final Map<String, Integer> conflictingNamesToCount = new HashMap<String, Integer>();

	public LocalTaskListToLabelConverter(List<LocalTaskList> allTaskLists) {
		assert allTaskLists != null;
		for (LocalTaskList l : allTaskLists) {
			String label = createTaskListLabel(l);
			labelToTaskList.put(label, l);
			taskListToLabel.put(l, label);
		}
	}

	@Override
	public LocalTaskList fromString(String string) {
		// Returns null for a label this converter did not create.
		return labelToTaskList.get(string);
	}

	@Override
	public String toString(LocalTaskList object) {
		// Returns null for a task list that was not passed to the constructor.
		return taskListToLabel.get(object);
	}

	/**
	 * Creates a label for the given task list.
	 * <p>
	 * The first list with a name gets the plain name; further lists with the same name get a running count appended, e.g. "name (2)".
	 * 
	 * @param l
	 */
	private String createTaskListLabel(LocalTaskList l) {
		String name = l.getName();
		Integer conflictCount = conflictingNamesToCount.get(name);
		if (conflictCount == null) {
			conflictingNamesToCount.put(name, 1);
			return name;
		}
		// For three lists named "Home" the labels are "Home", "Home (2)" and "Home (3)".
		conflictCount++;
		conflictingNamesToCount.put(name, conflictCount);
		return name + " (" + conflictCount + ")";
	}
}
