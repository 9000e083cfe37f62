/*
 * Holds the task-list view settings: six flags choosing which virtual task lists are shown, a sort
 * order, a task count mode and whether the task section is visible. The flags feed
 * getSelectedTaskListTypes, which turns them into an ordered set of TaskListType values, and
 * setAllVirtualTaskListToInvisible clears all of them at once. Every setting except
 * taskSectionVisible is a JavaFX property that views can bind, and xclone copies all nine values
 * into a new instance.
 */
package de.velvelor.preference.entity;

import de.velvelor.preference.enums.TaskCountModeEnum;
import de.velvelor.preference.enums.TaskListSortOrderEnum;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import java.util.LinkedHashSet;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

public class TaskListPref extends AbstractPref {

	/**
	 * Only tasksToday starts true, so a fresh instance selects just TASKS_TODAY.
	 */
	private final BooleanProperty allTasks = new SimpleBooleanProperty(false);
	private final BooleanProperty overdueTasks = new SimpleBooleanProperty(false);
	private final BooleanProperty tasksNexWeek = new SimpleBooleanProperty(false);
	private final BooleanProperty tasksThisWeek = new SimpleBooleanProperty(false);
	private final BooleanProperty tasksToday = new SimpleBooleanProperty(true);
	private final BooleanProperty tasksTomorrow = new SimpleBooleanProperty(false);

	private final ObjectProperty<TaskListSortOrderEnum> sortOrder = new SimpleObjectProperty<>(TaskListSortOrderEnum.NATURAL_ORDER);

	/**
	 * A plain boolean rather than a property, so changes to it cannot be observed or bound.
	 */
	private boolean taskSectionVisible = true;

	private final ObjectProperty<TaskCountModeEnum> taskCountMode = new SimpleObjectProperty<>(TaskCountModeEnum.OVERALL);

	public BooleanProperty allTasksProperty() {
		return allTasks;
	}

	/**
	 * Builds a new LinkedHashSet on each call and adds the types in a fixed order (today,
	 * tomorrow, this week, next week, overdue, all), no matter in which order the flags were set.
	 * With tasksToday and overdueTasks true, for example, the result iterates TASKS_TODAY then
	 * OVERDUE_TASKS; with every flag false it is empty. Callers may change the returned set
	 * without affecting the flags.
	 */
	public Set<TaskListType> getSelectedTaskListTypes() {
		final Set<TaskListType> selectedTaskListTypes = new LinkedHashSet<LocalTaskList.TaskListType>();
		if (isTasksToday()) {
			selectedTaskListTypes.add(TaskListType.TASKS_TODAY);
		}
		if (isTasksTomorrow()) {
			selectedTaskListTypes.add(TaskListType.TASKS_TOMOROW);
		}
		if (isTasksThisWeek()) {
			selectedTaskListTypes.add(TaskListType.TASKS_THIS_WEEK);
		}
		if (isTasksNexWeek()) {
			selectedTaskListTypes.add(TaskListType.TASKS_NEXT_WEEK);
		}
		if (isOverdueTasks()) {
			selectedTaskListTypes.add(TaskListType.OVERDUE_TASKS);
		}
		if (isAllTasks()) {
			selectedTaskListTypes.add(TaskListType.ALL);
		}
		return selectedTaskListTypes;
	}

	public TaskListSortOrderEnum getSortOrder() {
		return sortOrder.get();
	}

	public TaskCountModeEnum getTaskCountMode() {
		return taskCountMode.get();
	}

	public boolean isAllTasks() {
		return allTasks.get();
	}

	public boolean isOverdueTasks() {
		return overdueTasks.get();
	}

	public boolean isTaskSectionVisible() {
		return taskSectionVisible;
	}

	public boolean isTasksNexWeek() {
		return tasksNexWeek.get();
	}

	public boolean isTasksThisWeek() {
		return tasksThisWeek.get();
	}

	public boolean isTasksToday() {
		return tasksToday.get();
	}

	public boolean isTasksTomorrow() {
		return tasksTomorrow.get();
	}

	public BooleanProperty overdueTasksProperty() {
		return overdueTasks;
	}

	public void setAllTasks(boolean allTasks) {
		this.allTasks.set(allTasks);
	}

	/**
	 * Sets the six virtual-list flags to false, and listeners on a flag are notified only if its
	 * value actually changes. Sort order, count mode and taskSectionVisible stay as they are.
	 * Afterwards getSelectedTaskListTypes returns an empty set.
	 */
	public void setAllVirtualTaskListToInvisible() {
		allTasks.set(false);
		overdueTasks.set(false);
		tasksNexWeek.set(false);
		tasksThisWeek.set(false);
		tasksToday.set(false);
		tasksTomorrow.set(false);

	}

	public void setOverdueTasks(boolean overdueTasks) {
		this.overdueTasks.set(overdueTasks);
	}

	public void setSortOrder(TaskListSortOrderEnum sortOrder) {
		this.sortOrder.set(sortOrder);
	}

	public void setTaskCountMode(TaskCountModeEnum taskCountMode) {
		this.taskCountMode.set(taskCountMode);
	}

	public void setTaskSectionVisible(boolean taskSectionVisible) {
		this.taskSectionVisible = taskSectionVisible;
	}

	public void setTasksNexWeek(boolean tasksNexWeek) {
		this.tasksNexWeek.set(tasksNexWeek);
	}

	public void setTasksThisWeek(boolean tasksThisWeek) {
		this.tasksThisWeek.set(tasksThisWeek);
	}

	public void setTasksToday(boolean tasksToday) {
		this.tasksToday.set(tasksToday);
	}

	public void setTasksTomorrow(boolean tasksTomorrow) {
		this.tasksTomorrow.set(tasksTomorrow);
	}

	public ObjectProperty<TaskListSortOrderEnum> sortOrderProperty() {
		return sortOrder;
	}

	public ObjectProperty<TaskCountModeEnum> taskCountModeProperty() {
		return taskCountMode;
	}

	public BooleanProperty tasksNexWeekProperty() {
		return tasksNexWeek;
	}

	public BooleanProperty tasksThisWeekProperty() {
		return tasksThisWeek;
	}

	public BooleanProperty tasksTodayProperty() {
		return tasksToday;
	}

	public BooleanProperty tasksTomorrowProperty() {
		return tasksTomorrow;
	}

	/**
	 * Appends the property objects, not their values, so the output shows each property's own
	 * toString, while taskSectionVisible prints as a plain boolean.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TaskListPref [allTasks=");
		builder.append(allTasks);
		builder.append(", overdueTasks=");
		builder.append(overdueTasks);
		builder.append(", tasksNexWeek=");
		builder.append(tasksNexWeek);
		builder.append(", tasksThisWeek=");
		builder.append(tasksThisWeek);
		builder.append(", tasksToday=");
		builder.append(tasksToday);
		builder.append(", tasksTomorrow=");
		builder.append(tasksTomorrow);
		builder.append(", sortOrder=");
		builder.append(sortOrder);
		builder.append(", taskSectionVisible=");
		builder.append(taskSectionVisible);
		builder.append(", taskCountMode=");
		builder.append(taskCountMode);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Copies the six flags, the count mode, the section visibility and the sort order into the new
	 * instance. Its properties are new objects, so listeners and bindings on this instance are not
	 * carried over.
	 */
	@Override
	public TaskListPref xclone() {
		TaskListPref p = new TaskListPref();

		p.setAllTasks(isAllTasks());
		p.setOverdueTasks(isOverdueTasks());
		p.setTasksNexWeek(isTasksNexWeek());
		p.setTasksThisWeek(isTasksThisWeek());
		p.setTasksToday(isTasksToday());
		p.setTasksTomorrow(isTasksTomorrow());

		p.setTaskCountMode(getTaskCountMode());
		p.setTaskSectionVisible(isTaskSectionVisible());
		p.setSortOrder(getSortOrder());
		return p;
	}

}
