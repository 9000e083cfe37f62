/*
 * Builds one account whose list holds a task due on each day from eight days ago to fifteen days
 * ahead, each named after its day offset. The test then reads every date view's tree back as a set
 * of offsets and compares it with the range that view must cover. The week views depend on the
 * first-day-of-week preference, so they are checked once for every `WeekDayEnum` value, and that
 * preference is restored afterwards.
 */
package de.velvelor.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.velvelor.TestApp;
import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.tree.TreeProcessor;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.enums.WeekDayEnum;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** The date views (today, tomorrow, this and next week, overdue) show the tasks due in their range. */
class DateViewsTest {

	private static Account account;

	@BeforeAll
	static void tasksDueFromEightDaysAgoToInTwoWeeks() throws Exception {
		ServiceFactory sf = TestApp.services();
		account = new Account();
		// The nano-time suffix gives each run its own account user name.
		account.setUser("dates-" + System.nanoTime() + "@example.com");
		sf.getAccountService().create(account);
		LocalTaskList list = new LocalTaskList("Dates", account.getId());
		sf.getLocalTaskListService().createList(list, true);
		// Offsets -8 to 15 cover the whole overdue range and both weeks for any first weekday. The
		// week start lies between -6 and 0, so next week ends between 7 and 13.
		for (int day = -8; day <= 15; day++) {
			sf.getLocalTaskService().createTask(new LocalTask(String.valueOf(day), null, null,
			        XDateUtils.add(XDateUtils.todayWithoutTime(), Calendar.DATE, day), list.getId()), true);
		}
	}

	@ParameterizedTest
	@EnumSource(WeekDayEnum.class)
	void viewsShowTheirDays(WeekDayEnum firstDay) throws Exception {
		ServiceFactory sf = TestApp.services();
		GeneralPref pref = sf.getPreferenceService().getPreferenes(GeneralPref.class);
		WeekDayEnum saved = pref.getFirstDayOfWeek();
		pref.setFirstDayOfWeek(firstDay);
		sf.getPreferenceService().savePreferences(pref);
		try {
			LocalDate today = LocalDate.now();
			// `start` is the offset, zero or negative, of the latest first weekday on or before
			// today. For example, on a Wednesday with Monday first it is -2, so this week is -2..4
			// and next week is 5..11. `DayOfWeek.valueOf` needs the `WeekDayEnum` names to match
			// the `DayOfWeek` names.
			int start = (int) (today.with(TemporalAdjusters.previousOrSame(DayOfWeek.valueOf(firstDay.name())))
			        .toEpochDay() - today.toEpochDay());
			assertEquals(days(0, 0), shown(TaskListType.TASKS_TODAY));
			assertEquals(days(1, 1), shown(TaskListType.TASKS_TOMOROW));
			assertEquals(days(-8, -1), shown(TaskListType.OVERDUE_TASKS));
			assertEquals(days(start, start + 6), shown(TaskListType.TASKS_THIS_WEEK));
			assertEquals(days(start + 7, start + 13), shown(TaskListType.TASKS_NEXT_WEEK));
		} finally {
			// Restoring the preference in `finally` keeps a failed assertion from leaving another
			// first weekday for the tests that follow.
			pref.setFirstDayOfWeek(saved);
			sf.getPreferenceService().savePreferences(pref);
		}
	}

	private static Set<Integer> days(int from, int to) {
		return IntStream.rangeClosed(from, to).boxed().collect(Collectors.toCollection(TreeSet::new));
	}

	@Test
	void filterInAViewStaysInItsDays() throws Exception {
		// The filter matches the tasks of days 0 and 5, but the today view still shows only day 0.
		// The filter narrows the view and never widens it.
		assertEquals(days(0, 0), shown(TaskListType.TASKS_TODAY, "name = 0 | name = 5"));
	}

	private static Set<Integer> shown(TaskListType type) throws Exception {
		return shown(type, null);
	}

	private static Set<Integer> shown(TaskListType type, String filter) throws Exception {
		ServiceFactory sf = TestApp.services();
		// The first list of the requested type is taken as the view. Its task query is then set,
		// and a null query means no filter.
		LocalTaskList view = sf.getLocalTaskListService().getListsByAccount(account.getId(), false, type).get(0);
		view.setTaskQuery(filter);
		Set<Integer> days = new TreeSet<>();
		// Collapsed subtrees are visited too, so every task in the view is counted. Each name is
		// parsed back to its day offset.
		new TreeProcessor.Builder<>(sf.getLocalTaskTreeBuilderService().createTreeForList(view, true, false))
		        .visitCollapsedSubTrees(true).build().processTree((n, l) -> days.add(Integer.valueOf(n.getItem().getName())));
		return days;
	}
}
