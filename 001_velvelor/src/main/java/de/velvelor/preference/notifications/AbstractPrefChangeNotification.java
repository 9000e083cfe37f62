/*
 * Carries the preference object as it was before a save and as it is after. Each of the four
 * nested subclasses fixes the preference type and only passes its pair to the shared constructor,
 * so getOldValue and getNewValue return that exact type. Both values are stored as given and not
 * checked, so either may be null.
 */
package de.velvelor.preference.notifications;

import de.velvelor.base.notification.INotification;
import de.velvelor.preference.entity.AbstractPref;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.entity.ToolbarPref;

/**
 * Fired when preferences have been saved; holds the preferences before and
 * after. The nested classes are created by {@link PrefChangeNotificationFactory}
 * through their {@code (P, P)} constructor.
 */
public abstract class AbstractPrefChangeNotification<P extends AbstractPref> implements INotification {

	public static class GenralPrefChangeNotification extends AbstractPrefChangeNotification<GeneralPref> {
		public GenralPrefChangeNotification(final GeneralPref oldValue, final GeneralPref newValue) {
			super(oldValue, newValue);
		}
	}

	public static class TaskListPrefChangeNotification extends AbstractPrefChangeNotification<TaskListPref> {
		public TaskListPrefChangeNotification(final TaskListPref oldValue, final TaskListPref newValue) {
			super(oldValue, newValue);
		}
	}

	public static class TaskPrefChangeNotification extends AbstractPrefChangeNotification<TaskSectionPref> {
		public TaskPrefChangeNotification(final TaskSectionPref oldValue, final TaskSectionPref newValue) {
			super(oldValue, newValue);
		}
	}

	public static class ToolbarPrefChangeNotification extends AbstractPrefChangeNotification<ToolbarPref> {
		public ToolbarPrefChangeNotification(final ToolbarPref oldValue, final ToolbarPref newValue) {
			super(oldValue, newValue);
		}
	}

	private final P newValue;

	private final P oldValue;

	/**
	 * The old value comes first; since both parameters have type P, swapped arguments at a call
	 * site still compile.
	 */
	public AbstractPrefChangeNotification(final P oldValue, final P newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public P getNewValue() {
		return newValue;
	}

	public P getOldValue() {
		return oldValue;
	}

	@Override
	public String toString() {
		// Uses the runtime subclass name, e.g. "TaskListPrefChangeNotification [oldValue=...,
		// newValue=...]", with each value shown through its own toString.
		return getClass().getSimpleName() + " [oldValue=" + oldValue + ", newValue=" + newValue + "]";
	}
}
