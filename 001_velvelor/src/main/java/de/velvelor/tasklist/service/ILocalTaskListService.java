package de.velvelor.tasklist.service;

import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.List;

/**
 * Service contract for the task lists of an account: creating, deleting, finding, ordering and
 * updating them. It extends IListIdResolver, so code that only needs lookup by ID can depend on
 * the narrower interface. The two-argument getListsByAccount returns only GENERAL lists. The
 * varargs form accepts null types to mean all types.
 */
public interface ILocalTaskListService extends IListIdResolver {

	/**
	 * Creates a new task list.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>list: the task list to create; must not be NULL</li>
	 * <li>updateLastModified: indicates whether the method should update the lastModified field of the task list</li>
	 * </ul>
	 * Preconditions:
	 * <ul>
	 * <li>{@code list != NULL && list.getId() == NULL}</li>
	 * <li>{@code list.getAccountId() != NULL}</li>
	 * </ul>
	 *
	 * @param list The task list to create.
	 * @param updateLastModified Indicates whether lastModified should be updated on the task list.
	 * @emits {@code pre: list != NULL}
	 * @emits {@code pre: list.getId() = NULL}
	 * @emits {@code pre: list.getAccountId() != NULL}
	 */
	void createList(LocalTaskList list, boolean updateLastModified);

	/**
	 * Creates the standard task lists for the specified account.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>accountId: the ID of the account for which the standard task lists should be created; must not be NULL</li>
	 * </ul>
	 * Postconditions:
	 * <ul>
	 * <li>the standard task lists have been created for the account</li>
	 * </ul>
	 * @emits {@code pre: accountId != NULL}
	 * @emits {@code post: standardTaskListsCreated(accountId)}
	 * @param accountId The ID of the account for which to create the task lists.
	 */
	void createStandardTaskListsForAccount(Long accountId);

	/**
	 * Deletes the task list with the specified ID.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>listId: the ID of the task list to delete; must not be NULL</li>
	 * <li>permanent: indicates whether the task list should be permanently deleted</li>
	 * </ul>
	 * Preconditions:
	 * <ul>
	 * <li>{@code listId != NULL}</li>
	 * </ul>
	 * Postconditions:
	 * <ul>
	 * <li>the task list with the specified ID has been deleted (permanently or flagged as deleted)</li>
	 * </ul>
	 *
	 * @param listId The ID of the task list to delete.
	 * @param permanent Indicates that the task list should be permanently deleted.
	 * @emits {@code pre: listId != NULL}
	 * @emits {@code post: deleted or marked for deletion}
	 * @return {@code true} if the list was deleted, otherwise {@code false}.
	 */
	boolean deleteList(Long listId, boolean permanent);

	/**
	 * Finds a task list by its name within the account with the specified ID.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>accountId: the ID of the account for which to search for the list.</li>
	 * <li>name: the name of the task list to search for; must not be NULL</li>
	 * </ul>
	 * Preconditions:
	 * <ul>
	 * <li>{@code name != NULL}</li>
	 * </ul>
	 * @param accountId The ID of the account for which to search for the task list.
	 * @param name The name of the task list to find.
	 * @emits {@code pre: name != NULL}
	 */
	LocalTaskList getListByName(Long accountId, String name);

	/**
	 * Returns all general lists of the account with the given ID.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>accountId: the ID of the account for which lists should be returned.; must not be NULL</li>
	 * <li>includeDeleted: indicates whether deleted lists should be included in the result or not.</li>
	 * </ul>
	 * Preconditions:
	 * <ul>
	 * <li>{@code accountId != NULL}</li>
	 * </ul>
	 * @emits {@code pre: accountId != NULL}
	 * @param accountId The ID of the account for which to return the task lists.
	 * @param includeDeleted Indicates if deleted lists should be returned too.
	 * @return A list storing all task lists of the account with the specified ID.
	 */
	List<LocalTaskList> getListsByAccount(Long accountId, Boolean includeDeleted);

	/**
	 * Returns all lists of the account that have one of the specified types.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>accountId: the ID of the account for which lists should be returned.; must not be NULL</li>
	 * <li>includeDeleted: indicates whether deleted lists should be included in the result or not.</li>
	 * <li>types: the list types that should be included in the result. If NULL, lists of all types are returned.</li>
	 * </ul>
	 * Preconditions:
	 * <ul>
	 * <li>{@code accountId != NULL}</li>
	 * </ul>
	 * @emits {@code pre: accountId != NULL}
	 * @param accountId The ID of the account for which to return the task lists.
	 * @param includeDeleted Indicates if deleted lists should be returned too.
	 * @param types The types of lists that should be included in the result.
	 * @return A list storing the matching task lists of the account with the specified ID.
	 */
	List<LocalTaskList> getListsByAccount(Long accountId, Boolean includeDeleted, LocalTaskList.TaskListType... types);

	/**
	 * Moves the list with the given ID behind the specified prior sibling and returns it.
	 */
	LocalTaskList moveList(Long accountId, Long listId, Long destPriorSiblingId);

	/**
	 * Updates the specified list.
	 * <p/>
	 * Method parameters:
	 * <ul>
	 * <li>list: the task list to update; must not be NULL</li>
	 * <li>updateLastModified: indicates whether the method should update the lastModified field of the task list</li>
	 * </ul>
	 * Preconditions:
	 * <ul>
	 * <li>{@code list != NULL && list.getId() != NULL}</li>
	 * </ul>
	 * Postconditions:
	 * <ul>
	 * <li>list persisted in the database</li>
	 * </ul>
	 *
	 * @param list The task list to update.
	 * @param updateLastModified Indicates whether lastModified should be updated on the task list.
	 * @emits {@code pre: list != NULL}
	 * @emits {@code pre: list.getId() != NULL}
	 * @emits {@code pre: dbList = getListById(list.getId()) != NULL}
	 * @emits {@code post: updateLastModified implies dbList.getLastModified() = System.currentTimeMillis()}
	 */
	void updateList(LocalTaskList list, boolean updateLastModified);
}
