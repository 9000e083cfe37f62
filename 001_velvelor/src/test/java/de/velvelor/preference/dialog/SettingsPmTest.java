/*
 * Drives the settings dialog's model the way the dialog does, changing its preference objects and
 * calling save, then checks what the main window's models and the preference service show. One
 * test turns on every date view of the task list pane for an account whose tasks fall due on known
 * days, and compares each view's counts and tasks. The other changes date format, week start,
 * layout and toolbar, checks that they take effect at once and after a fresh read, and checks that
 * only a language change asks for a restart. Both tests save the preferences they read first back
 * in a finally block.
 */
package de.velvelor.preference.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.account.entity.Account;
import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.I18nPropertyHolder;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.action.ActionPmListItem;
import de.velvelor.base.dialog.control.SwapSelectPm;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XReflectionUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.entity.ToolbarPref;
import de.velvelor.preference.enums.DateFormatEnum;
import de.velvelor.preference.enums.TaskCountModeEnum;
import de.velvelor.preference.enums.TaskSectionLayoutEnum;
import de.velvelor.preference.enums.ToolbarButtonEnum;
import de.velvelor.preference.enums.WeekDayEnum;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.dialog.TaskListSectionPm;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Settings saved as the settings dialog saves them, and what the main window makes of them. */
class SettingsPmTest {

	/** The model of the settings dialog, as the Settings menu opens it. */
	private static SettingsPm settingsPm() {
		// Each call builds a new SettingsView on the main view and returns the model held in
		// AbstractView's private "pm" field, read by reflection.
		return XReflectionUtils.getPrivateFieldValue(AbstractView.class, new SettingsView(App.instance().getMainView()), "pm");
	}

	/**
	 * Read on the FX thread into a TreeMap keyed by list type, so keys come in enum order and map
	 * equality does not depend on the pane's order. Each value is "total/completed", e.g. "2/1".
	 */
	private static Map<TaskListType, String> shownListsAndCounts() throws Exception {
		return TestApp.onFx(() -> {
			Map<TaskListType, String> shown = new TreeMap<>();
			for (LocalTaskList l : PmFactory.instance().getTaskListSectionPm().taskListList()) {
				shown.put(l.getType(), l.getTaskCount() + "/" + l.getTaskCompletedCount());
			}
			return shown;
		});
	}

	/**
	 * Creates a task in the list that falls due dueInDays from today, or has no date when
	 * dueInDays is null. For example, -1 gives yesterday.
	 */
	private static void task(LocalTaskList list, Integer dueInDays, boolean completed) {
		LocalTask t = new LocalTask();
		t.setListId(list.getId());
		t.setName("due in " + dueInDays);
		t.setTaskDate(dueInDays == null ? null : XDateUtils.add(XDateUtils.todayWithoutTime(), Calendar.DATE, dueInDays));
		t.setCompleted(completed);
		ServiceFactory.instance().getLocalTaskService().createTask(t, true);
	}

	@Test
	void taskListPaneChoosesTheDateViewsAndTheirCounts() throws Exception {
		Account master = TestApp.mainWindow();
		ServiceFactory sf = ServiceFactory.instance();
		IPreferenceService prefs = sf.getPreferenceService();
		ActiveAccountHolder holder = App.instance().getActiveAccountHolder();
		TaskListSectionPm lists = PmFactory.instance().getTaskListSectionPm();
		TaskListPref taskListPref = prefs.getPreferenes(TaskListPref.class);
		GeneralPref generalPref = prefs.getPreferenes(GeneralPref.class);

		// an account of its own: the date views count all tasks of the active account
		Account account = new Account();
		account.setUser("date-views@example.com");
		sf.getAccountService().create(account);
		LocalTaskList list = new LocalTaskList();
		list.setAccountId(account.getId());
		list.setName("Dates");
		sf.getLocalTaskListService().createList(list, false);
		// Five open tasks are due yesterday, today, tomorrow, in seven days and never, plus one
		// completed task due today: 6 tasks in all, 1 of them completed.
		for (Integer due : Arrays.asList(-1, 0, 1, 7, null)) {
			task(list, due, false);
		}
		task(list, 0, true);
		// Today's weekday is read once so the first day of the week can be set to it below.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		try {
			TestApp.onFx(() -> {
				holder.setActiveAccount(account);
				SettingsPm pm = settingsPm();
				TaskListPref p = pm.getPref(TaskListPref.class);
				p.setTasksToday(true);
				p.setTasksTomorrow(true);
				p.setTasksThisWeek(true);
				p.setTasksNexWeek(true);
				p.setOverdueTasks(true);
				p.setAllTasks(true);
				// This mode makes each list carry both its overall and its completed count, which
				// shownListsAndCounts joins as "total/completed".
				p.setTaskCountMode(TaskCountModeEnum.OVERALL_AND_COMPLETED);
				// the week starts today: this week runs from today to day 6, next week from day 7 to day 13
				pm.getPref(GeneralPref.class).setFirstDayOfWeek(
				        Arrays.stream(WeekDayEnum.values()).filter(d -> d.getId() == today).findFirst().get());
				pm.save();
				return null;
			});
			// Worked from the six tasks: today holds the open and the done task due on day 0
			// (2/1); tomorrow holds day 1 (1/0); this week, days 0 to 6, holds days 0, 0 and 1
			// (3/1); next week, days 7 to 13, holds day 7 (1/0); overdue holds day -1 (1/0). The
			// account's one list and ALL count every task (6/1).
			Map<TaskListType, String> expected = new TreeMap<>(Map.of(TaskListType.GENERAL, "6/1",
			        TaskListType.TASKS_TODAY, "2/1", TaskListType.TASKS_TOMOROW, "1/0", TaskListType.TASKS_THIS_WEEK,
			        "3/1", TaskListType.TASKS_NEXT_WEEK, "1/0", TaskListType.OVERDUE_TASKS, "1/0", TaskListType.ALL,
			        "6/1"));
			// Polls up to 100 times at 100 ms, about ten seconds, because the pane may not show
			// the new counts yet when save returns.
			for (int i = 0; i < 100 && !expected.equals(shownListsAndCounts()); i++) {
				Thread.sleep(100);
			}
			assertEquals(expected, shownListsAndCounts());
			// each date view shows the tasks it counts
			for (LocalTaskList view : TestApp.onFx(() -> List.copyOf(lists.taskListList()))) {
				if (view.getType().isVirtual() && view.getType() != TaskListType.ALL) {
					int shown = TestApp.onFx(() -> {
						lists.getTaskListSelection().setSelectedItem(view);
						return PmFactory.instance().getTaskSectionPm().taskListProperty().size();
					});
					assertEquals(view.getTaskCount().intValue(), shown, view.getType().name());
				}
			}

			TestApp.onFx(() -> {
				SettingsPm pm = settingsPm();
				// With every virtual list hidden and then only overdue turned on, the pane must
				// hold just the account's own list and the overdue view, in enum order.
				pm.getPref(TaskListPref.class).setAllVirtualTaskListToInvisible();
				pm.getPref(TaskListPref.class).setOverdueTasks(true);
				pm.save();
				return null;
			});
			assertEquals(List.of(TaskListType.GENERAL, TaskListType.OVERDUE_TASKS),
			        List.copyOf(shownListsAndCounts().keySet()));
		} finally {
			// Restores the preference objects read before the test and makes the master account
			// active again, so later tests start from the same state.
			TestApp.onFx(() -> {
				prefs.savePreferences(taskListPref);
				prefs.savePreferences(generalPref);
				holder.setActiveAccount(master);
				return null;
			});
		}
	}

	@Test
	void savedSettingsTakeEffectAndALanguageChangeAsksForARestart() throws Exception {
		TestApp.mainWindow();
		IPreferenceService prefs = ServiceFactory.instance().getPreferenceService();
		// These three are read before any change so the finally block can save them back.
		GeneralPref generalPref = prefs.getPreferenes(GeneralPref.class);
		TaskSectionPref taskSectionPref = prefs.getPreferenes(TaskSectionPref.class);
		ToolbarPref toolbarPref = prefs.getPreferenes(ToolbarPref.class);
		try {
			boolean restart = TestApp.onFx(() -> {
				SettingsPm pm = settingsPm();
				pm.getPref(GeneralPref.class).setDateFormat(DateFormatEnum.YEAR_MONTH_DAY_EU);
				pm.getPref(GeneralPref.class).setFirstDayOfWeek(WeekDayEnum.WEDNESDAY);
				pm.getPref(TaskSectionPref.class).setLayout(TaskSectionLayoutEnum.HORIZONTAL);
				pm.getPref(ToolbarPref.class).setVisible(false);
				SwapSelectPm<ActionPmListItem> buttons = pm.getToolbarButtonSwapSelectPm();
				// deselectAll empties the chosen buttons, then TASK_SEARCH and LIST_NEW are moved
				// over one at a time. The toolbar is expected to keep that order.
				buttons.deselectAll();
				for (ToolbarButtonEnum b : List.of(ToolbarButtonEnum.TASK_SEARCH, ToolbarButtonEnum.LIST_NEW)) {
					buttons.availableItemsSelection.setSelectedItem(buttons.availableItems.stream()
					        .filter(i -> i.getToolbarButtonEnum() == b).findFirst().get());
					buttons.select();
				}
				pm.save();
				// None of these changes needs a restart, so this must return false.
				return pm.mustRestartAppToApplySettings();
			});
			assertFalse(restart);
			I18nPropertyHolder i18n = App.instance().getI8nPropertyHolder();
			assertEquals("yy.MM.dd", ((SimpleDateFormat) i18n.getDateFormatShort()).toPattern());
			assertEquals(Calendar.WEDNESDAY, i18n.getFirstDayOfWeekInt());
			assertEquals(TaskSectionLayoutEnum.HORIZONTAL, PmFactory.instance().getTaskSectionPm().layoutProperty().get());
			assertFalse(PmFactory.instance().getToolbarSectionPm().visibleProperty().get());
			assertEquals(List.of(ToolbarButtonEnum.TASK_SEARCH, ToolbarButtonEnum.LIST_NEW), PmFactory.instance()
			        .getToolbarSectionPm().actions().stream().map(ActionPm::getToolbarButtonEnum).collect(Collectors.toList()));
			// read again as at the next start
			prefs.clearCache();
			// After the cache is cleared, the values come from storage, showing that save
			// persisted them.
			assertEquals(DateFormatEnum.YEAR_MONTH_DAY_EU, prefs.getPreferenes(GeneralPref.class).getDateFormat());
			assertEquals(List.of(ToolbarButtonEnum.TASK_SEARCH, ToolbarButtonEnum.LIST_NEW),
			        prefs.getPreferenes(ToolbarPref.class).getSelectedButtons());

			assertTrue(TestApp.onFx(() -> {
				SettingsPm pm = settingsPm();
				// The language is changed without saving, and mustRestartAppToApplySettings
				// already reports true.
				pm.getPref(GeneralPref.class).setLanguageCode("de");
				return pm.mustRestartAppToApplySettings();
			}));
		} finally {
			TestApp.onFx(() -> {
				prefs.savePreferences(generalPref);
				prefs.savePreferences(taskSectionPref);
				prefs.savePreferences(toolbarPref);
				return null;
			});
		}
	}
}
