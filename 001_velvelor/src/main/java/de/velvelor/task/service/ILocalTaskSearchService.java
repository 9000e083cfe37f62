package de.velvelor.task.service;

import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.impl.query.parser.ParseException;

import java.util.List;

/**
 * Service to search tasks via the task query language.
 */
public interface ILocalTaskSearchService {

	/**
	 * Count the number of tasks in the particular account, which satisfy the query.
	 *
	 * @param accountId the account.
	 * @param query the task query as a string.
	 * @param completed the completed state of the tasks to count.
	 * @return the number of results.
	 * @throws ParseException in case the query contains errors.
	 */
	long countTasksInAccount(Long accountId, String query, Boolean completed) throws ParseException;

	/**
	 * Count the number of tasks in the particular list, which satisfy the query.
	 *
	 * @param listId the list.
	 * @param query the task query as a string.
	 * @return the number of results.
	 * @throws ParseException in case the query contains errors.
	 */
	long countTasksInList(Long listId, String query) throws ParseException;

	/**
	 * Finds any task in all tasks of this account, which satisfies the task query.
	 *
	 * @param accountId the account.
	 * @param query the string containing the query.
	 * @param completed the completed state of the tasks to find.
	 * @return a list of tasks, which satisfy the query or <code>null</code>, if the search could not even be started.
	 * @throws ParseException in case the query has semantic or syntax errors.
	 */
	List<LocalTask> findTasksInAccount(Long accountId, String query, Boolean completed) throws ParseException;

	/**
	 * Finds any task in the particular list, which satisfies the task query.
	 *
	 * @param listId the list.
	 * @param query the task query as a string.
	 * @param completed the completed state of the tasks to find.
	 * @return a list of tasks, which satisfy the query or <code>null</code>, if the search could not even be started.
	 * @throws ParseException in case the query has semantic or syntax errors.
	 */
	List<LocalTask> findTasksInList(Long listId, String query, Boolean completed) throws ParseException;
}
