package de.velvelor.task.service;

import de.velvelor.base.util.XDateUtils;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.service.IPreferenceService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Builds strings in the task query language by prefixing a due-date restriction to an optional
 * user query. The user query is wrapped in parentheses so operators inside it stay grouped and do
 * not bind to the date condition.
 */
public class TaskQueryBuilder {

	private final IPreferenceService preferenceService;

	public TaskQueryBuilder(final IPreferenceService preferenceService) {
		super();
		assert preferenceService != null;
		this.preferenceService = preferenceService;
	}

	/**
	 * Creates a query string from a partial matching query, which searches for any task due before today.
	 * <p>
	 * E.g. "{@literal prio = 2 => dueDate < 20-01-01 & prio = 2}".
	 * </p>
	 *
	 * @param query the query string.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	public String createOverdueQuery(final String query) {
		// Overdue means strictly before today at midnight, so tasks due today are not included.
		return restrictByDueDateBefore(query, XDateUtils.todayWithoutTime(), currentDateFormat());
	}

	/**
	 * Creates a query string from a partial matching query, which searches for any task due to next week.
	 * <p>
	 * E.g. "{@literal prio = 2 => dueDate < 20-01-08 & dueDate > 19-12-31 & prio = 2}".
	 * </p>
	 *
	 * @param query the query string.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	public String createTasksNextWeekQuery(final String query) {
		// create a time range with the next week
		final Calendar dayInNextWeek = Calendar.getInstance();
		// Adding 7 days always lands inside the next week, whatever today's weekday. getDaysOfWeek
		// then yields that week starting at the preferred first day, and indices 0 and 6 are used
		// as its first and last day.
		dayInNextWeek.add(Calendar.DATE, 7);
		final Date[] daysOfNextWeek = XDateUtils.getDaysOfWeek(dayInNextWeek.getTime(), firstDayOfWeek());

		return restrictByDueDateRange(query, daysOfNextWeek[0], daysOfNextWeek[6], currentDateFormat());
	}

	/**
	 * Creates a query string from a partial matching query, which searches for any task due to current week.
	 * <p>
	 * E.g. "{@literal prio = 2 => dueDate < 20-01-08 & dueDate > 19-12-31 & prio = 2}".
	 * </p>
	 *
	 * @param query the query string.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	public String createTasksThisWeekQuery(final String query) {
		// get the dates of the current week and set a time range
		final Date[] daysOfWeek = XDateUtils.getDaysOfWeek(new Date(), firstDayOfWeek());

		return restrictByDueDateRange(query, daysOfWeek[0], daysOfWeek[6], currentDateFormat());
	}

	/**
	 * Creates a query string from a partial matching query, which searches for any task due to today.
	 * <p>
	 * E.g. "{@literal prio = 2 => dueDate = 20-01-01 & prio = 2}".
	 * </p>
	 *
	 * @param query the query string.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	public String createTasksTodayQuery(final String query) {
		return restrictByDueDate(query, XDateUtils.todayWithoutTime(), currentDateFormat());
	}

	/**
	 * Creates a query string from a partial matching query, which searches for any task, due to tomorrow.
	 * <p>
	 * E.g. "{@literal prio = 2 => dueDate = 20-01-01 & prio = 2}".
	 * </p>
	 *
	 * @param query the query string.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	public String createTasksTomorrowQuery(final String query) {
		return restrictByDueDate(query, XDateUtils.tomorrowWithoutTime(), currentDateFormat());
	}

	/**
	 * Read from preferences on every call, so a changed date format applies to the next query
	 * built.
	 */
	private SimpleDateFormat currentDateFormat() {
		return preferenceService.getPreferenes(GeneralPref.class).getDateFormat().getFormatShort();
	}

	/**
	 * The preferred first day of the week decides where the week returned by getDaysOfWeek begins.
	 */
	private int firstDayOfWeek() {
		return preferenceService.getPreferenes(GeneralPref.class).getFirstDayOfWeek().getId();
	}

	/**
	 * Restricts a query string to a particular due date. The query adds the restriction as <b>prefix</b>.
	 *
	 * @param query the query string.
	 * @param dueDate the date
	 * @param df the current {@link SimpleDateFormat date format}. You can pass any DateFormat implementation, as this method synchronizes only the formating of Dates.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	private String restrictByDueDate(final String query, final Date dueDate, final DateFormat df) {
		assert dueDate != null;
		assert df != null;

		// formatSync is used because SimpleDateFormat instances are not thread-safe and the format
		// instance comes from shared preferences.
		final String dateExp = "dueDate = " + XDateUtils.formatSync(dueDate, df); //$NON-NLS-1$

		// With a null or empty query, only the date expression is returned. Otherwise the result
		// is "dateExp & (query)".
		return XStringUtils.isEmpty(query) ? dateExp : dateExp + " & (" + query + ")"; //$NON-NLS-1$
	}

	/**
	 * Restricts a query string to tasks due after the date. The query adds the restriction as <b>prefix</b>.
	 *
	 * @param query the query string.
	 * @param dueDate the date.
	 * @param df the current {@link SimpleDateFormat date format}. You can pass any DateFormat implementation, as this method synchronizes only the formating of Dates.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	private String restrictByDueDateAfter(final String query, final Date dueDate, final DateFormat df) {
		assert dueDate != null;
		assert df != null;

		// handle the due date
		final String dateExp = "dueDate > " + XDateUtils.formatSync(dueDate, df); //$NON-NLS-1$

		return XStringUtils.isEmpty(query) ? dateExp : dateExp + " & (" + query + ")"; //$NON-NLS-1$
	}

	/**
	 * Restricts a query string to tasks due before the date. The query adds the restriction as <b>prefix</b>.
	 *
	 * @param query the query string.
	 * @param dueDate the date.
	 * @param df the current {@link SimpleDateFormat date format}. You can pass any DateFormat implementation, as this method synchronizes only the formating of Dates.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	private String restrictByDueDateBefore(final String query, final Date dueDate, final DateFormat df) {
		assert dueDate != null;
		assert df != null;

		// handle the due date
		final String dateExp = "dueDate < " + XDateUtils.formatSync(dueDate, df); //$NON-NLS-1$

		return XStringUtils.isEmpty(query) ? dateExp : dateExp + " & (" + query + ")"; //$NON-NLS-1$
	}

	/**
	 * Restricts a query string to a particular time period. The query adds the restriction as <b>prefix</b>.
	 *
	 * @param query the query string.
	 * @param startDate the start of the date range.
	 * @param endDate the end of the date range.
	 * @param df the current {@link SimpleDateFormat date format}. You can pass any DateFormat implementation, as this method synchronizes only the formating of Dates.
	 * @return the final search string including the date restriction or the plain search string containing only the date restriction if no query was passed.
	 */
	private String restrictByDueDateRange(String query, Date startDate, Date endDate, final DateFormat df) {
		// The bounds are inclusive days turned into exclusive comparisons. For a week of 20-01-06
		// to 20-01-12 and the query "prio = 2", the result is "dueDate < 20-01-13 & (dueDate >
		// 20-01-05 & (prio = 2))". A null start or end leaves that side open. If both are null,
		// the query is returned unchanged.
		assert df != null;

		// handle lower range of the week
		if (startDate != null) {

			// subtract one day to have greater than day one as limit in the query
			startDate = XDateUtils.add(startDate, Calendar.DATE, -1);
			// The lower bound wraps the query first. The upper bound then wraps that result, so
			// the conditions nest as in the example above.
			query = restrictByDueDateAfter(query, startDate, df);
		}

		// handle upper range of the week
		if (endDate != null) {

			// add a day to have less than day seven as limit in the query
			endDate = XDateUtils.add(endDate, Calendar.DATE, 1);
			query = restrictByDueDateBefore(query, endDate, df);
		}

		return query;
	}
}
