package de.velvelor.task.service;

import de.velvelor.task.entity.LocalTask;

import java.util.List;
import java.util.Map;

/**
 * Persistence operations on LocalTask. Deletion comes in two kinds. The delete* methods remove
 * tasks from the datastore. The flag* methods only mark tasks as deleted, so restoreDeletedTask
 * can bring them back. findTaskById also returns flagged tasks, while getTaskById and
 * getTaskByGoogleId without the deleted switch return null for them. When autoSetPos is true,
 * position and prior sibling are set by the service; when false, the caller's values on the task
 * are kept. Copy and move-with-copy return maps from the original task's id to its copy, so
 * callers can relink references after the operation.
 */
public interface ILocalTaskService {

	/**
	 * Copies a task with its sub-tasks to the given list.
	 * <p>
	 * Does not copy task meta-data like Google Id or last modification date.
	 * </p>
	 *
	 * @param taskId the id of the task to copy.
	 * @param listId the list where the task's copy should be moved.
	 * @param nextParentId then new parent of this task.
	 * @param nextPriorSiblingId the new prior sibling of this task.
	 * @param deleteAfterCopy <code>true</code> to delete the task and its children after the copy operation.
	 * @return a map containing the nodeId as key of the copied task with the corresponding {@link LocalTask}.
	 */
	Map<Long, LocalTask> copyTask(final Long taskId, final Long listId, final Long nextParentId, final Long nextPriorSiblingId, boolean deleteAfterCopy);

	/**
	 * Creates a task.
	 *
	 * @param task the task to create.
	 * @param autoSetPos whether or not position and prior sibling are automatically set.
	 */
	void createTask(LocalTask task, boolean autoSetPos);

	/**
	 * Deletes any task flagged as <i>not</i> deleted in the datastore of a particular list.
	 *
	 * @param listId the list id
	 * @param hardDelete whether or not the tasks is hard deleted.
	 * @return the number of deleted tasks.
	 */
	int deleteAllTasksFromList(Long listId, boolean hardDelete);

	/**
	 * Deletes any task from the datastore.
	 *
	 * @param taskId the task to delete.
	 * @return whether or not the task could be deleted.
	 */
	boolean deleteTask(Long taskId);

	/**
	 * Deletes a task and all children from the datastore. It does not remove them from the Google tasks.
	 *
	 * @param taskId the task and its children to delete.
	 * @return whether or not the task could be deleted.
	 */
	boolean deleteTaskAndChildren(Long taskId);

	/**
	 * Lets all children of a task to be moved to the deletedTask's parent task.
	 *
	 * @param taskId the deleted task's id.
	 * @param autoSetPos whether or not position and prior sibling are automatically set.
	 * @return a list of all changed tasks (the delete task as well as its children).
	 */
	List<LocalTask> deleteTaskAndMoveChildren(Long taskId, boolean autoSetPos);

	/**
	 * Finds a task by its id even if the task is marked as deleted at local level.
	 *
	 * @param taskId the id of the task to get.
	 * @return the task with the provided id, or <code>null</code> if the task does not exists.
	 */
	LocalTask findTaskById(Long taskId);

	/**
	 * Finds a task by its id even if the task is marked as deleted at local level.
	 *
	 * @param taskId the id of the task to get.
	 * @param deleted boolean switch, whether the task can be in deleted state or not.
	 * @return the task with the provided id, or <code>null</code> if the task does not exists.
	 */
	LocalTask findTaskById(Long taskId, boolean deleted);

	/**
	 * Flags all children and the task itself of a particular task as deleted.
	 * <p>
	 * When flagging the task as deleted, the parent reference is still set, so the task can manually be restored to with its parent. The children will be moved to the root.
	 * </p>
	 * <p>
	 * In case you need to also flag upper siblings deleted, you have to manually flag the task as deleted and then call the
	 * {@link #flagTaskAsDeletedAndMoveChildren} method.
	 * </p>
	 *
	 * @param taskId the id of the task to flag as deleted including its children.
	 * @param autoSetPos whether or not position and prior sibling are automatically set.
	 * @return whether the operation was successful.
	 * @see #flagTaskAsDeletedAndMoveChildren
	 */
	boolean flagTaskAndChildrenAsDeleted(Long taskId, boolean autoSetPos);

	/**
	 * Flags a particular task as deleted.
	 * <p>
	 * If the removedTask has any children, they are not changed. You have to manually call the {@link #flagTaskAndChildrenAsDeleted} method.
	 * </p>
	 *
	 * @param taskId the id of the task to flag as deleted.
	 * @param autoSetPos whether or not position and prior sibling are automatically set.
	 * @return whether the operation was successful.
	 * @see #flagTaskAndChildrenAsDeleted
	 */
	boolean flagTaskAsDeleted(Long taskId, boolean autoSetPos);

	/**
	 * Lets all children of a task to be moved to the deletedTask's parent task.
	 *
	 * @param taskId the deleted task's id.
	 * @param autoSetPos whether or not position and prior sibling are automatically set.
	 * @return a list of all changed tasks (the delete task as well as its children).
	 * @see #flagTaskAsDeleted
	 */
	List<LocalTask> flagTaskAsDeletedAndMoveChildren(Long taskId, boolean autoSetPos);

	/**
	 * Gets a particular task by its Google id.
	 *
	 * @param accountId the account of the task.
	 * @param googleId the google id of the task to get.
	 * @return the task with the provided google id, or <code>null</code> if the task does not exists or is marked as deleted.
	 */
	LocalTask getTaskByGoogleId(Long accountId, String googleId);

	/**
	 * Gets a particular task by its id.
	 *
	 * @param id the task's id.
	 * @return the task with the provided id, or <code>null</code> if the task does not exists or is marked as deleted.
	 */
	LocalTask getTaskById(Long id);

	/**
	 * Gets a particular task by its id even if the task is marked as deleted at local level.
	 *
	 * @param id the task's id.
	 * @param deleted boolean switch, whether the task can be in deleted state or not.
	 * @return the task with the provided id, or <code>null</code> if the task does not exists.
	 */
	LocalTask getTaskById(Long id, boolean deleted);

	/**
	 * Gets all tasks of a particular list.
	 *
	 * @param id the list's id.
	 * @param completed whether or not to get completed (<code>null</code> returns both completed and uncompleted tasks).
	 * @return the tasks belonging to the list.
	 */
	List<LocalTask> getTasksByListId(Long id, Boolean completed);

	/**
	 * Gets direct sub tasks.
	 *
	 * @param parentId the parent id.
	 * @return a list of direct sub tasks or an empty list if no children were found
	 */
	List<LocalTask> getTasksByParentId(Long parentId);

	/**
	 * Move a particular {@link LocalTask} into another list.
	 *
	 * @param taskId the task to move.
	 * @param newListId the list id, where the task should be moved.
	 * @param nextPriorSiblingId the new prior sibling of this task.
	 * @param autoSetPos whether or not position and prior sibling are automatically set.
	 * @return the moved {@link LocalTask}.
	 */
	LocalTask moveTask(final Long taskId, final Long newListId, final Long nextPriorSiblingId, boolean autoSetPos);

	/**
	 * Moves a task with its subtasks to another list.
	 *
	 * @param taskId the task to move.
	 * @param newListId the list id, where the task should be moved.
	 * @param nextParentId then new parent of this task.
	 * @param nextPriorSiblingId the new prior sibling of this task.
	 * @return a map containing the nodeId as key of the copied task with the corresponding {@link LocalTask}.
	 */
	Map<Long, LocalTask> moveTaskToListWithCopyPaste(Long taskId, Long newListId, Long nextParentId, Long nextPriorSiblingId);

	/**
	 * Restores a deleted task.
	 *
	 * @param taskId the id of the task to restore.
	 * @param autoSetPos whether or not to automatically set position and prior sibling.
	 * @param restoreChildren whether or not to also restore children.
	 * @return the task in its new state after the restore operation.
	 */
	LocalTask restoreDeletedTask(Long taskId, boolean autoSetPos, boolean restoreChildren);

	/**
	 * Stores only the expanded flag of the task with the given id. This is the value LocalTask
	 * exposes through isExpanded/setExpanded.
	 */
	void updateExpandState(Long taskId, boolean expanded);

	/**
	 * Updates a task
	 *
	 * @param task the task to update.
	 * @param autoSetPos whether or not position and prior sibling are automatically set or not.
	 */
	void updateTask(LocalTask task, boolean autoSetPos);

	/**
	 * Returns the affected tasks keyed by id, in the same shape as the maps from copyTask and
	 * moveTaskToListWithCopyPaste. updateChildren selects whether sub-tasks are included.
	 */
	Map<Long, LocalTask> updateTaskCompletedState(Long taskId, boolean updateChildren);
}
