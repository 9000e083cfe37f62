/*
 * Stores and reads task lists through LocalTaskListDao, and uses LocalTaskDao to remove a list's
 * tasks when the list is deleted. Creating or moving a list computes its position with
 * TaskListPositionCalculator from the account's non-deleted lists of every type. Writes go through
 * updateListInternal, which can stamp lastModified before calling createOrUpdate. A soft delete
 * clears the position and prior sibling so the list leaves the ordering. updateList saves the
 * stored entity with copied metadata, not the caller's object.
 */
package de.velvelor.tasklist.service.impl;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.task.dao.LocalTaskDao;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.dao.LocalTaskListDao;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.IListIdResolver;
import de.velvelor.tasklist.service.ILocalTaskListService;
import de.velvelor.tasklist.service.LocalTaskListHelper;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LocalTaskListService implements ILocalTaskListService, IListIdResolver  {

	private final LocalTaskListDao localTaskListDao;
	private final LocalTaskDao localTaskDao;
	private final TaskListPositionCalculator taskListPositionCalculator;

	public LocalTaskListService(LocalTaskListDao localTaskListDao, LocalTaskDao localTaskDao) {
		assert localTaskListDao != null;
		assert localTaskDao != null;
		this.localTaskListDao = localTaskListDao;
		this.localTaskDao = localTaskDao;
		this.taskListPositionCalculator = new TaskListPositionCalculator(this.localTaskListDao);
	}

	@Override
	public void createList(LocalTaskList taskList, boolean updateLastModified) {
		assert taskList != null;
		assert taskList.getId() == null;
		assert taskList.getAccountId() != null;

		// The position must be set before saving; it depends on the requested prior sibling and
		// the lists already stored.
		taskList.setPosition(calculateListPosition(taskList.getAccountId(), taskList.getPriorSiblingId()));

		// A list created as deleted drops the position computed just above.
		if (taskList.isDeleted()) {
			flagTaskListAsDeleted(taskList);
		}
		updateListInternal(taskList, updateLastModified);
	}

	@Override
	public void createStandardTaskListsForAccount(Long accountId) {
		assert accountId != null;
		// Each standard type gets one list; createStandardTaskList asserts that the type is
		// virtual.
		for (LocalTaskList.TaskListType taskListType : LocalTaskList.TaskListType.getStandardTaskListTypes()) {
			createStandardTaskList(accountId, taskListType);
		}
	}

	@Override
	public boolean deleteList(Long listId, boolean permanent) {
		assert listId != null;

		LocalTaskList list = getListById(listId);
		if (list == null) {
			return false;
		}

		// Delete all tasks of the list
		List<LocalTask> tasks = this.localTaskDao.findByListId(listId, null);
		// Tasks are deleted one by one before the list in both modes; a null or empty result skips
		// this.
		if (XCollectionUtils.isNotEmpty(tasks)) {
			for (LocalTask t : tasks) {
				this.localTaskDao.delete(t.getId());
			}
		}

		// Permanently delete the list or flag it as deleted.
		if (permanent) {
			// The result reflects what the DAO reports for the delete.
			return this.localTaskListDao.delete(listId);
		} else {
			// A soft delete keeps the row, clears its ordering and always stamps lastModified.
			flagTaskListAsDeleted(list);
			updateListInternal(list, true);
			return true;
		}
	}

	@Override
	public LocalTaskList getListById(Long id) {
		assert id != null;
		return this.localTaskListDao.getById(id);
	}

	@Override
	public LocalTaskList getListByName(Long accountId, String name) {
		assert name != null;
		List<LocalTaskList> lists = this.localTaskListDao.findByName(accountId, name);
		// With several lists of the same name the first is returned; with none, null.
		return XCollectionUtils.isEmpty(lists) ? null : lists.get(0);
	}

	@Override
	public List<LocalTaskList> getListsByAccount(Long accountId, Boolean deleted) {
		// Restricting to GENERAL leaves the virtual standard lists out of this overload.
		return getListsByAccount(accountId, deleted, LocalTaskList.TaskListType.GENERAL);
	}

	@Override
	public List<LocalTaskList> getListsByAccount(Long accountId, Boolean deleted, LocalTaskList.TaskListType... types) {
		assert accountId != null;
		List<LocalTaskList> result = this.localTaskListDao.findByAccountId(accountId, deleted);
		// Null types means no filter, but an empty array keeps nothing, since the type list then
		// contains no values.
		if (XCollectionUtils.isNotEmpty(result) && types != null) {
			List<LocalTaskList.TaskListType> typeList = Arrays.asList(types);
			result = result.stream().filter(l -> typeList.contains(l.getType())).collect(Collectors.toList());
		}
		return result;
	}

	@Override
	public LocalTaskList moveList(Long accountId, Long listId, Long destPriorSiblingId) {
		assert accountId != null;
		assert listId != null;

		LocalTaskList list = getListById(listId);
		list.setPriorSiblingId(destPriorSiblingId);
		// The siblings used here are read from storage, so they still include this list at its old
		// place.
		list.setPosition(calculateListPosition(accountId, destPriorSiblingId));
		// A move does not change lastModified.
		updateListInternal(list, false);
		return list;
	}

	@Override
	public void updateList(LocalTaskList list, boolean updateLastModified) {
		assert list != null;
		assert list.getId() != null;

		// Only the metadata copied by LocalTaskListHelper reaches storage, so position, type and
		// the deleted flag cannot be changed through this method.
		LocalTaskList existingList = getListById(list.getId());
		LocalTaskListHelper.copyTaskListMetaData(list, existingList);
		updateListInternal(existingList, updateLastModified);
		// The caller's object receives the stored timestamp, so it matches the saved entity.
		list.setLastModified(existingList.getLastModified());
	}

	// =========================================
	// P R I V A T E   H E L P E R   M E T H O D S
	// =========================================

	private Long calculateListPosition(Long accountId, Long destPriorSiblingId) {
		// The cast passes a null array rather than an array holding null, so the varargs overload
		// applies no type filter.
		List<LocalTaskList> siblings = getListsByAccount(accountId, false, (LocalTaskList.TaskListType[])null);
		return this.taskListPositionCalculator.calculatePosition(siblings, destPriorSiblingId);
	}

	private void createStandardTaskList(Long accountId, LocalTaskList.TaskListType taskListType) {
		assert taskListType != null;
		assert taskListType.isVirtual();

		LocalTaskList l = new LocalTaskList();
		l.setAccountId(accountId);
		l.setType(taskListType);

		// Going through createList gives the standard list a position and a fresh lastModified
		// like any new list.
		createList(l, true);
	}

	private void flagTaskListAsDeleted(LocalTaskList taskList) {
		taskList.setDeleted(true);
		taskList.setPriorSiblingId(null);
		taskList.setPosition(null);
	}

	private void updateListInternal(LocalTaskList list, boolean updateLastModified) {
		if (updateLastModified) {
			list.setLastModified(System.currentTimeMillis());
		}
		this.localTaskListDao.createOrUpdate(list);
	}
}
