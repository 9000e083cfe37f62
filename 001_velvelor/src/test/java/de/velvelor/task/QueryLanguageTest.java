/*
 * Stores four tasks in a list of a fresh account. A task query must select the same names both
 * when the SQL search runs it and when the in-memory filter `AcceptTaskMatchingQueryCallback`
 * applies it to the stored tasks. The second test feeds bad queries to the parser. Each must fail
 * with a message that marks the failing position in brackets.
 */
package de.velvelor.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.velvelor.TestApp;
import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.task.dialog.tree.AcceptTaskMatchingQueryCallback;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.impl.TaskPropertyResolver;
import de.velvelor.task.service.impl.query.parser.ParseException;
import de.velvelor.task.service.impl.query.parser.TaskExpressionParser;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** The rules of the query language, as the search (SQL) and the filter of a shown list (in memory) apply them. */
class QueryLanguageTest {

	private static LocalTaskList list;
	private static List<LocalTask> tasks;

	@BeforeAll
	static void tasks() throws Exception {
		ServiceFactory sf = TestApp.services();
		Account account = new Account();
		account.setUser("query-" + System.nanoTime() + "@example.com");
		sf.getAccountService().create(account);
		list = new LocalTaskList("Query " + System.nanoTime(), account.getId());
		sf.getLocalTaskListService().createList(list, true);
		Date today = XDateUtils.todayWithoutTime();
		// Judging by the expected results, beta is the only completed task, completed yesterday
		// and due tomorrow. Gamma has an empty note and no due date. delta's note contains "Alpha"
		// and delta is due yesterday.
		for (LocalTask t : new LocalTask[] { new LocalTask("Alpha", "first Note", null, today, list.getId()),
		        new LocalTask("beta", null, XDateUtils.yesterdayWithoutTime(), XDateUtils.tomorrowWithoutTime(), list.getId()),
		        new LocalTask("Gamma", "", null, null, list.getId()),
		        new LocalTask("delta", "Alpha inside", null, XDateUtils.yesterdayWithoutTime(), list.getId()) }) {
			sf.getLocalTaskService().createTask(t, true);
		}
		// The filter is applied to the tasks as read back from the store, so it sees the same
		// values the search queries.
		tasks = sf.getLocalTaskService().getTasksByListId(list.getId(), null);
	}

	/**
	 * The rows show several rules. A bare word matches name or note ignoring case, while quotes
	 * make a match case-sensitive. '=' with no value matches an empty or missing value, while '!:'
	 * excludes tasks without a note. A space acts as '&', and '&' binds tighter than '|'.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = ';', quoteCharacter = '"', value = {
	        "alpha; Alpha,delta", "'alpha'; ", "'Alpha'; Alpha,delta",
	        "name = BETA; beta", "name = 'BETA'; ", "name != beta; Alpha,Gamma,delta", "name : ET; beta",
	        "name !: alpha; Gamma,beta,delta",
	        "note : NOTE; Alpha", "note !: alpha; Alpha", "note = ; Gamma,beta", "note != ; Alpha,delta",
	        "dueDate = TODAY; Alpha", "dueDate = {today}; Alpha", "dueDate != TODAY; beta,delta", "dueDate > TODAY; beta",
	        "dueDate >= TODAY; Alpha,beta", "dueDate < TOMORROW; Alpha,delta", "dueDate <= YESTERDAY; delta",
	        "dueDate = TODAY+1; beta", "dueDate = today-1; delta", "dueDate = ; Gamma",
	        "completed = yes; beta", "completed = n; Alpha,Gamma,delta", "completed != 1; Alpha,Gamma,delta",
	        "completedDate = YESTERDAY; beta", "completedDate != ; beta",
	        "listName : query; Alpha,Gamma,beta,delta", "listName = other; ", "deleted = no; Alpha,Gamma,beta,delta",
	        "alpha & dueDate = TODAY; Alpha", "alpha dueDate = TODAY; Alpha",
	        "name = beta | name = Alpha & dueDate = TODAY; Alpha,beta",
	        "(name = beta | name = Alpha) & dueDate = TODAY; Alpha",
	        "name = beta | name = Alpha & dueDate < TODAY; beta" })
	void queryFindsItsTasks(String query, String expected) throws Exception {
		ServiceFactory sf = TestApp.services();
		// The preferred short date format is used for both the `{today}` literal and the filter,
		// so the typed date parses on both paths.
		SimpleDateFormat df = sf.getPreferenceService().getPreferenes(GeneralPref.class).getDateFormat().getFormatShort();
		query = query.replace("{today}", df.format(new Date()));
		// An empty expected cell is null and means no task matches. Sets make the order
		// irrelevant.
		Set<String> names = new TreeSet<>(expected == null ? List.of() : Arrays.asList(expected.split(",")));

		assertEquals(names, sf.getLocalTaskSearchService().findTasksInList(list.getId(), query, false).stream()
		        .map(LocalTask::getName).collect(Collectors.toCollection(TreeSet::new)), "search " + query);
		AcceptTaskMatchingQueryCallback filter = new AcceptTaskMatchingQueryCallback(query,
		        new TaskPropertyResolver(sf.getLocalTaskListService()), df);
		assertEquals(names, tasks.stream().filter(filter::accepts).map(LocalTask::getName)
		        .collect(Collectors.toCollection(TreeSet::new)), "filter " + query);
	}

	/**
	 * In each message the brackets enclose the point of failure. For example, "name = a &" ends
	 * with an empty [] because the query stops too early.
	 */
	@ParameterizedTest
	@CsvSource(delimiter = ';', quoteCharacter = '"', value = {
	        "\"  \"; Please enter a search query.",
	        "colour = red; Error in the query at [colour ]= red: The property colour is unknown. Known properties are: "
	                + "completed, completedDate, deleted, dueDate, listName, name, note.",
	        "name > a; Error in the query at name [>] a: The operator > cannot be used with name. Allowed operators are: "
	                + ":, !:, =, !=.",
	        "dueDate >; Error in the query at dueDate [>]: The operator > needs a value. Only = and != can be used "
	                + "without a value.",
	        "completed = maybe; Error in the query at completed = [maybe]: The value maybe is not valid. Valid values are: "
	                + "1, true, y, yes, 0, false, n, no.",
	        "dueDate < soon; Error in the query at dueDate < [soon]: The value soon is not a valid date. Example: 12/31/97.",
	        "name !x; Error in the query at name [!]x: An operator is missing. Expected one of :,!:,=,!=,>,>=,<,<= but found x.",
	        "name = a &; Error in the query at name = a &[]: Unexpected end of the query.",
	        "name = a & & b; Error in the query at name = a &[ ]& b: A search term is missing.",
	        "name = a ); Error in the query at name = a [)]: A conjunction is missing. Expected one of &, | but found ).",
	        "'beta; Error in the query at [']beta: The text started with ' is not closed with '.",
	        "(name = beta; Error in the query at [(]name = beta: The text started with ( is not closed with )." })
	void syntaxErrorIsReported(String query, String message) {
		// A fixed MM/dd/yy format keeps the date example in the message independent of the
		// preferences.
		ParseException e = assertThrows(ParseException.class,
		        () -> new TaskExpressionParser(new SimpleDateFormat("MM/dd/yy")).parse(query));
		assertEquals(message, e.getMessage());
	}
}
