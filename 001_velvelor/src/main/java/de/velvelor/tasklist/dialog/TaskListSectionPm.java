/*
 * Presentation model for the task-list section: it keeps an observable, sorted list of the active
 * account's task lists and a selection over that list, and writes changes through the task-list
 * service and the active account's dirty flag. Lists are reloaded from the service when the active
 * account, the list-type preference or an import changes. Synchronization notifications add,
 * remove or update single lists. User actions create, delete, move and rename lists: each writes
 * through the service first, then adjusts the in-memory list and fires this class's created,
 * deleted or reloaded notifications. setUiUpdater must be called before moveTaskList runs, because
 * moveTaskList calls the updater.
 */
package de.velvelor.tasklist.dialog;

import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.application.ActiveAccountHolder;
import de.velvelor.base.compare.CompareUtils;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.IUiUpdater;
import de.velvelor.base.notification.INotification;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.export.dialog.ImportPm;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.enums.TaskListSortOrderEnum;
import de.velvelor.preference.notifications.AbstractPrefChangeNotification;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.synchronization.notification.list.TaskListUpdatedNotification;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.taskandlist.AbstractTaskEntity;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;
import de.velvelor.tasklist.service.ILocalTaskListService;
import de.velvelor.tasklist.service.LocalTaskListHelper;

import java.util.Comparator;
import java.util.ListIterator;
import java.util.Objects;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskListSectionPm extends AbstractDialogPm {

	/**
	 * Fired after every reload in loadTaskListsForAccount, including when the account is null and
	 * the list was cleared.
	 */
	public static final class TaskListsReloadedNotification implements INotification {

	}

	/**
	 * Fired by createTaskListAtIndex after the list is stored, sorted and selected; a separate
	 * type from the synchronization package's notification of the same simple name.
	 */
	public static final class TaskListCreatedNotification implements INotification {
		private final LocalTaskList createdTaskList;

		public TaskListCreatedNotification(final LocalTaskList _createdTaskList) {
			assert _createdTaskList != null;
			this.createdTaskList = _createdTaskList;
		}

		public LocalTaskList getCreatedTaskList() {
			return this.createdTaskList;
		}

	}

	/**
	 * Fired by deleteSelectedTaskList after the service delete but before the list is removed from
	 * the model.
	 */
	public static final class TaskListDeletedNotification implements INotification {
		private final LocalTaskList deletedTaskList;

		public TaskListDeletedNotification(final LocalTaskList _deletedTaskList) {
			assert _deletedTaskList != null;
			this.deletedTaskList = _deletedTaskList;
		}

		public LocalTaskList getDeletedTaskList() {
			return this.deletedTaskList;
		}
	}

	/**
	 * Orders by type group only: general lists first, then search lists, then the "all" and
	 * date-based lists. Lists in the same group compare equal, so a comparator chained after this
	 * one decides their order.
	 */
	private static class TaskListByTypeComparator implements Comparator<LocalTaskList> {

		private int mapEnumToSortIdx(final TaskListType _type) {
			switch (_type) {
			case GENERAL:
				return 0;
			case SEARCH:
				return 1;
			case ALL:
			case OVERDUE_TASKS:
			case TASKS_NEXT_WEEK:
			case TASKS_THIS_WEEK:
			case TASKS_TODAY:
			case TASKS_TOMOROW:
				return 2;
			default:
				throw new IllegalArgumentException("Unexpected value in switch '" + _type + "'");
			}
		}

		@Override
		public int compare(final LocalTaskList _o1, final LocalTaskList _o2) {
			// Indices lie in 0..2, so the difference cannot overflow; for example, SEARCH against
			// GENERAL gives 1 - 0 = 1, which places the search list after the general one.
			return this.mapEnumToSortIdx(_o1.getType()) - this.mapEnumToSortIdx(_o2.getType());
		}

	}

	private static final Log LOG = LogFactory.getLog(TaskListSectionPm.class);

	/**
	 * Read from the task-section preference at construction and refreshed by the
	 * TaskPrefChangeNotification listener.
	 */
	private boolean allowToMoveTaskBetweenLists;
	private Config cfg;

	private final BooleanProperty requestFocus = new SimpleBooleanProperty();

	private final ObservableList<LocalTaskList> taskLists = FXCollections.observableArrayList();

	/**
	 * The selection is built over this same observable list instance, so additions and removals
	 * here are visible to it.
	 */
	private TaskListSelection taskListSelection = new TaskListSelection(this.taskLists);
	private BooleanProperty visible = new SimpleBooleanProperty();

	/**
	 * Assigned in the constructor before any sort can run, and replaced whenever the sort-order
	 * preference changes.
	 */
	private Comparator<LocalTaskList> sortOrderComp;

	/**
	 * True for the two name-based orders and false for position order; exposed only as a read-only
	 * property.
	 */
	private final BooleanProperty sorted = new SimpleBooleanProperty();

	private IUiUpdater uiUpdater;

	public TaskListSectionPm(final Config _cfg) {
		this.cfg = _cfg;

		// Switching accounts reloads the lists; a null account clears them.
		this.cfg.activeAccountHolder.activeAccountProperty().addListener((ChangeListener<Account>) (_observable,
				_oldValue, _newValue) -> this.loadTaskListsForAccount(_newValue != null ? _newValue.getId() : null));

		this.allowToMoveTaskBetweenLists = this.cfg.preferenceService.getPreferenes(TaskSectionPref.class)
				.isAllowToMoveTasksBetweenLists();

		this.updateSortOrderComp(this.cfg.preferenceService.getPreferenes(TaskListPref.class).getSortOrder());

		// Reloads only when the set of selected list types changed, and re-sorts only when the
		// sort order changed; one notification can trigger both.
		this.cfg.notificationManager.addNotificationListener(AbstractPrefChangeNotification.TaskListPrefChangeNotification.class, _n -> {
			final Set<TaskListType> originalSelectedTaskListTypes = _n.getOldValue().getSelectedTaskListTypes();
			final Set<TaskListType> currentSelectedTaskListTypes = _n.getNewValue().getSelectedTaskListTypes();
			if (!Objects.equals(originalSelectedTaskListTypes, currentSelectedTaskListTypes)) {
				this.loadTaskListsForAccount(this.cfg.activeAccountHolder.getActiveAccountId());
			}
			if (!Objects.equals(_n.getOldValue().getSortOrder(), _n.getNewValue().getSortOrder())) {
				this.updateSortOrderComp(_n.getNewValue().getSortOrder());
				this.sortTaskListList();
			}
		});

		this.cfg.notificationManager.addNotificationListener(AbstractPrefChangeNotification.TaskPrefChangeNotification.class,
				_n -> this.allowToMoveTaskBetweenLists = _n.getNewValue().isAllowToMoveTasksBetweenLists());

		this.cfg.notificationManager.addNotificationListener(ImportPm.ImportNotification.class,
				_n -> this.loadTaskListsForAccount(this.cfg.activeAccountHolder.getActiveAccountId()));

		this.registerSynchListeners();
		// The initial value is set before the listener is attached, so loading it does not write
		// the preference back.
		this.visible.set(this.cfg.preferenceService.getPreferenes(TaskListPref.class).isTaskSectionVisible());
		// Each toggle re-reads TaskListPref, sets the visibility flag and saves the whole
		// preference object.
		this.visible.addListener((ChangeListener<Boolean>) (_observable, _oldValue, _newValue) -> {
			final TaskListPref pref = this.cfg.preferenceService.getPreferenes(TaskListPref.class);
			pref.setTaskSectionVisible(_newValue);
			this.cfg.preferenceService.savePreferences(pref);
		});

	}

	/**
	 * Lets the account service clean the active account, then removes each returned list id from
	 * the model; the selection is cleared even when no list was removed.
	 */
	public void cleanActiveAccount() {
		final Set<Long> deletedListIds = this.cfg.accountService
				.cleanAccount(this.cfg.activeAccountHolder.getActiveAccountId());
		if (XCollectionUtils.isNotEmpty(deletedListIds)) {
			// Removing through the iterator allows deleting while traversing without a
			// ConcurrentModificationException.
			final ListIterator<LocalTaskList> i = this.taskLists.listIterator();

			while (i.hasNext()) {
				if (deletedListIds.contains(i.next().getId())) {
					i.remove();
				}
			}
		}
		this.taskListSelection.setSelectedItem(null);
	}

	/**
	 * Selects the first existing default search list if one is found; otherwise creates one at the
	 * end of the list, and createTaskListAtIndex then selects it.
	 */
	public void createOrSelectSearchList() {
		LocalTaskList searchList = null;

		for (final LocalTaskList taskList : this.taskLists) {
			if ((taskList.getType() == TaskListType.SEARCH) && taskList.isDefaultSearchList()) {
				searchList = taskList;
				break;
			}
		}

		if (searchList == null) {
			searchList = new LocalTaskList();
			searchList.setType(TaskListType.SEARCH);
			searchList.setDefaultSearchList(true);
			searchList.setIcon("document-preview.png");
			this.createTaskListAtIndex(this.taskLists.size(), searchList);
		} else {
			this.taskListSelection.setSelectedItem(searchList);
		}

	}

	/**
	 * Inserts directly after the selected list, or at the end when nothing is selected; for
	 * example, with 4 lists and the second one selected, the index is 1 + 1 = 2.
	 */
	public void createTaskList(final LocalTaskList _newList) {
		assert _newList != null;
		assert _newList.getId() == null;
		assert this.cfg.activeAccountHolder.getActiveAccountId() != null;

		final LocalTaskList selectedList = this.taskListSelection.selectedTaskListProperty().getValue();
		int index = 0;
		if (selectedList != null) {
			index = this.taskLists.indexOf(selectedList) + 1;
		} else {
			index = this.taskLists.size();
		}

		this.createTaskListAtIndex(index, _newList);
	}

	/**
	 * The prior sibling is the list currently at _index - 1, or null when _index is 0; for
	 * example, _index 3 takes the id of the list at index 2. The new list is then sorted, so under
	 * a name order its final position can differ from _index.
	 */
	public void createTaskListAtIndex(final int _index, final LocalTaskList _newList) {
		final Long priorSilbingId = _index - 1 >= 0 ? this.taskLists.get(_index - 1).getId() : null;

		_newList.setAccountId(this.cfg.activeAccountHolder.getActiveAccountId());
		_newList.setPriorSiblingId(priorSilbingId);
		this.cfg.localTaskListService.createList(_newList, true);
		this.taskLists.add(_index, _newList);

		this.sortTaskListList();

		this.taskListSelection.setSelectedItem(_newList);
		// Only non-virtual list types mark the active account as dirty.
		if (!_newList.getType().isVirtual()) {
			this.cfg.activeAccountHolder.markActiveAccountAsDirty();
		}
		this.cfg.notificationManager.fireNotification(new TaskListCreatedNotification(_newList));
		XCollectionUtils.prettyDebug(LOG, this.taskLists);
	}

	/**
	 * Requires a selected list. Virtual lists are deleted with permanent set to true, other lists
	 * with false.
	 */
	public void deleteSelectedTaskList() {
		assert this.taskListSelection.selectedTaskListProperty().getValue() != null;
		final LocalTaskList selectedList = this.taskListSelection.selectedTaskListProperty().getValue();
		// virtual lists only delete in db, without update the DirtyMarker
		final boolean permanent = selectedList.getType().isVirtual();
		this.cfg.localTaskListService.deleteList(selectedList.getId(), permanent);

		if (!selectedList.getType().isVirtual()) {
			this.cfg.activeAccountHolder.markActiveAccountAsDirty();
		}
		this.cfg.notificationManager.fireNotification(new TaskListDeletedNotification(selectedList));
		// Runs after the notification, so notification listeners still find the list in the model;
		// removeTaskListFromModel also moves the selection to a neighbour.
		this.removeTaskListFromModel(selectedList.getId());
	}

	public TaskListSelection getTaskListSelection() {
		return this.taskListSelection;
	}

	public boolean isAllowToMoveTaskBetweenLists() {
		return this.allowToMoveTaskBetweenLists;
	}

	/**
	 * Passing the next list's id as the prior sibling places the selected list after that list;
	 * for example, selected at index 1 of 4, the list at index 2 becomes the prior sibling.
	 * Nothing happens when the last list is selected.
	 */
	public void moveSelectedTaskListDown() {
		final LocalTaskList selected = this.taskListSelection.getSelectedTaskList();
		final int i = this.taskLists.indexOf(selected);

		if (i < (this.taskLists.size() - 1)) {
			this.moveTaskList(selected, this.taskLists.get(i + 1).getId());
			this.requestFocus.set(true);
		}
	}

	/**
	 * The new prior sibling is two places up; for example, selected at index 3, the list at index
	 * 1 becomes the prior sibling, so the moved list lands at index 2. At index 0 or 1 the prior
	 * sibling is null, which moves the list to the top.
	 */
	public void moveSelectedTaskListUp() {
		final LocalTaskList selected = this.taskListSelection.selectedTaskListProperty().getValue();
		final int idx = this.taskLists.indexOf(selected);
		final Long destPriorSiblingId = idx > 1 ? this.taskLists.get(idx - 2).getId() : null;

		this.moveTaskList(selected, destPriorSiblingId);
		this.requestFocus.set(true);
	}

	/**
	 * The service computes the new position, and the model instance takes over the position and
	 * prior sibling from the returned list. The list is then removed with selection updates
	 * suppressed, re-inserted right after the destination sibling (or at index 0 when that id is
	 * null), and selected again.
	 */
	public void moveTaskList(final LocalTaskList _taskList, final Long _destPriorSiblingId) {
		assert _taskList != null;

		if (LOG.isDebugEnabled()) {
			LOG.debug("move task list '" + _taskList + "' to prior sibling '" + _destPriorSiblingId + "'");
		}

		final LocalTaskList movedList = this.cfg.localTaskListService
				.moveList(this.cfg.activeAccountHolder.getActiveAccountId(), _taskList.getId(), _destPriorSiblingId);

		_taskList.setPosition(movedList.getPosition());
		_taskList.setPriorSiblingId(movedList.getPriorSiblingId());
		this.removeTaskListIgnoreSelectionChangedEvent(_taskList);

		int idx = 0;
		if (_destPriorSiblingId != null) {
			// The index is looked up after the removal, so it counts positions without the moved
			// entry; it throws if the sibling is not in the model.
			idx = this.getTaskListIndexById(_destPriorSiblingId) + 1;
		}

		this.taskLists.add(idx, _taskList);
		this.taskListSelection.setSelectedItem(_taskList);
		// Requires setUiUpdater to have been called first.
		this.uiUpdater.forceUiUpdate(false);
		XCollectionUtils.prettyDebug(LOG, this.taskLists);
	}

	public BooleanProperty requestFocusProperty() {
		return this.requestFocus;
	}

	public void setUiUpdater(final IUiUpdater _uiUpdater) {
		this.uiUpdater = _uiUpdater;
	}

	public ReadOnlyBooleanProperty sortedProperty() {
		return this.sorted;
	}

	public ObservableList<LocalTaskList> taskListList() {
		return this.taskLists;
	}

	/**
	 * Does nothing when the list is no longer in the database. The last-modified timestamp is
	 * updated, and the account marked dirty, only when the name differs from the stored name.
	 */
	public void updateTaskList(final LocalTaskList _taskList) {
		final LocalTaskList listInDb = this.cfg.localTaskListService.getListById(_taskList.getId());
		if (listInDb == null) {
			LOG.debug("Can't update task list'" + _taskList + "' cause it does'nt exists in the db!");
			return;
		}

		final boolean updateTimestamp = CompareUtils.notEquals(listInDb.getName(), _taskList.getName());
		this.updateTaskListInDb(_taskList, updateTimestamp);
		this.updateTaskListInModel(_taskList);
	}

	public BooleanProperty visibleProperty() {
		return this.visible;
	}

	/**
	 * Linear scan by id; throws IllegalArgumentException instead of returning -1 when the id is
	 * not found.
	 */
	private int getTaskListIndexById(final Long _taskListId) {
		assert _taskListId != null;
		int idx = 0;
		for (final LocalTaskList taskList : this.taskLists) {
			if (_taskListId.equals(taskList.getId())) {
				return idx;
			}
			idx++;
		}

		throw new IllegalArgumentException(
				"Can not find task list with id: " + _taskListId + " in pm data model " + this.taskLists);
	}

	/**
	 * Saves the selected id before replacing the contents, then restores the selection by id,
	 * falling back to the first list, or to null when the list is empty. General and search lists
	 * are loaded in addition to the types selected in the preference.
	 */
	private void loadTaskListsForAccount(final Long _accountId) {
		if (_accountId != null) {
			final Long selectedTaskListId = this.taskListSelection.getSelectedTaskListId();

			final TaskListPref taskListPref = this.cfg.preferenceService.getPreferenes(TaskListPref.class);
			final Set<TaskListType> taskListTypesToLoad = taskListPref.getSelectedTaskListTypes();
			taskListTypesToLoad.add(TaskListType.GENERAL);
			taskListTypesToLoad.add(TaskListType.SEARCH);
			this.taskLists.setAll(this.cfg.localTaskListService.getListsByAccount(_accountId, Boolean.valueOf(false),
					taskListTypesToLoad.toArray(new TaskListType[0])));
			this.sortTaskListList();
			LocalTaskList newSelectedList = null;
			if (selectedTaskListId != null) {
				newSelectedList = XCollectionUtils.findElementUq(this.taskLists, "id", selectedTaskListId);
			}

			if (newSelectedList == null) {
				newSelectedList = this.taskLists.size() > 0 ? this.taskLists.get(0) : null;
			}

			this.taskListSelection.setSelectedItem(newSelectedList);
		} else {
			this.taskLists.clear();
			this.taskListSelection.setSelectedItem(null);
		}

		// Fired in both branches, whether lists were loaded or cleared.
		this.cfg.notificationManager.fireNotification(new TaskListsReloadedNotification());

	}

	private void registerSynchListeners() {
		this.cfg.notificationManager.addNotificationListener(
				de.velvelor.synchronization.notification.list.TaskListCreatedNotification.class, _n -> {
			// A list created by synchronization is added only if it belongs to the active account,
			// and the list is then re-sorted.
			if (_n.getLocalTaskList().getAccountId().equals(this.cfg.activeAccountHolder.getActiveAccountId())) {
				this.taskLists.add(_n.getLocalTaskList());
				this.sortTaskListList();
			}
		});

		this.cfg.notificationManager.addNotificationListener(
				de.velvelor.synchronization.notification.list.TaskListDeletedNotification.class,
				_n -> this.removeTaskListFromModel(_n.getTaskListId()));

		this.cfg.notificationManager.addNotificationListener(TaskListUpdatedNotification.class,
				_n -> this.updateTaskListInModel(_n.getLocalTaskList()));
	}

	/**
	 * Removes the list without raising selection events. If it was the selected list, the next
	 * sibling is selected, or the prior sibling when there is no next one.
	 */
	private void removeTaskListFromModel(final Long _taskListId) {
		final LocalTaskList listToDelete = XCollectionUtils.findElementUq(this.taskLists, "id", _taskListId);

		if (listToDelete == null) {
			// wenn die Liste nicht mehr in der Model vorhanden ist, dann
			// tuhen wir hier mal nichts und gehen von einem doppelten Event
			// aus.
			return;
		}

		this.removeTaskListIgnoreSelectionChangedEvent(listToDelete);

		// Was the deleted list the selected one.
		if (this.taskListSelection.isTaskListSelected(listToDelete)) {
			// check if we can select the next list as the current
			this.taskListSelection.setSelectedItem(
					this.taskListSelection.selectedTaskListNextSiblingProperty().getValue() != null
							? this.taskListSelection.selectedTaskListNextSiblingProperty().getValue()
							: this.taskListSelection.selectedTaskListPriorSiblingProperty().getValue());
		}
	}

	/**
	 * Selection updates are switched off only around the removal and switched back on right after
	 * it.
	 */
	private void removeTaskListIgnoreSelectionChangedEvent(final LocalTaskList localTaskList) {
		this.taskListSelection.setIgnoreSelectionUpdates(true);
		this.taskLists.remove(localTaskList);
		this.taskListSelection.setIgnoreSelectionUpdates(false);
	}

	/**
	 * Reorders the observable list in place using the comparator for the current sort-order
	 * preference.
	 */
	private void sortTaskListList() {
		this.taskLists.sort(this.sortOrderComp);
	}

	/**
	 * Both name orders compare lower-cased names with null names first; TYPE_AND_NAME groups by
	 * type before comparing names, and NATURAL_ORDER uses the stored position. An unknown value
	 * throws IllegalArgumentException.
	 */
	@SuppressWarnings("unchecked")
	private void updateSortOrderComp(final TaskListSortOrderEnum _sortOrder) {
		Comparator<LocalTaskList> c = null;
		switch (_sortOrder) {
		case NAME: {
			c = Comparator.comparing(AbstractTaskEntity::getNameToLowerCase,
					Comparator.nullsFirst(Comparator.naturalOrder()));
			break;
		}

		case TYPE_AND_NAME: {
			c = new TaskListByTypeComparator().thenComparing(Comparator.comparing(AbstractTaskEntity::getNameToLowerCase,
					Comparator.nullsFirst(Comparator.naturalOrder())));
			break;
		}

		case NATURAL_ORDER: {
			c = Comparator.comparing(AbstractTaskEntity::getPosition);
			break;
		}

		default: {
			throw new IllegalArgumentException("Unexpected value in switch '" + _sortOrder + "'");
		}

		}

		this.sortOrderComp = c;
		this.sorted.set(_sortOrder != TaskListSortOrderEnum.NATURAL_ORDER);

	}

	/**
	 * The account is marked dirty only when the last-modified timestamp is updated.
	 */
	private void updateTaskListInDb(final LocalTaskList _taskList, final boolean _updateLastModified) {
		this.cfg.localTaskListService.updateList(_taskList, _updateLastModified);
		if (_updateLastModified) {
			this.cfg.activeAccountHolder.markActiveAccountAsDirty();
		}
	}

	/**
	 * Copies the incoming list's metadata into the instance held by the model, so that instance
	 * stays in the list. The list is re-sorted when the same instance was passed in (its name may
	 * already have been changed on it) or when the name differs. If the incoming list is selected,
	 * the model instance is selected again.
	 */
	private void updateTaskListInModel(final LocalTaskList _taskList) {
		final LocalTaskList listInModel = XCollectionUtils.findElementUq(this.taskLists, "id", _taskList.getId());
		if (listInModel == null) {
			return;
		}

		final boolean sortList = (listInModel == _taskList)
				|| !Objects.equals(listInModel.getName(), _taskList.getName());

		LocalTaskListHelper.copyTaskListMetaData(_taskList, listInModel);

		if (sortList) {
			this.sortTaskListList();
		}

		if (this.taskListSelection.isTaskListSelected(_taskList)) {
			this.taskListSelection.setSelectedItem(listInModel);
		}
	}

	public static class Config {
		public IAccountService accountService;
		public ActiveAccountHolder activeAccountHolder;
		public ILocalTaskListService localTaskListService;
		public INotificationManager notificationManager;
		public IPreferenceService preferenceService;
		public ISynchronizationService synchronizationService;

	}
}
