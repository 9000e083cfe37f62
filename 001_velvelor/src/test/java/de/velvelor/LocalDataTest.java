/*
 * Runs the local task list, task and search services from TestApp.services() against one account
 * created in start(), so all tests add lists to the same account and compare only the ids they
 * made. The helpers list, listOfNewAccount and task create entities through the services, placing
 * them with a parent or prior sibling id. rootIds reads a list's parentless, non-deleted tasks
 * sorted by POSITION_COMPARATOR_ASC to check order. The tests cover creating, editing, deleting,
 * reordering and copying lists and tasks, completion that spreads to parents and children, the
 * recycle bin and restoring, counting, and data kept after the database is reopened.
 */
package de.velvelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.account.entity.Account;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.db.DbManager;
import de.velvelor.base.entity.Link;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskSearchService;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.taskandlist.AbstractTaskEntity;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.entity.LocalTaskList.TaskListType;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The local data jobs through the services of ServiceFactory, on a database made from the template. */
class LocalDataTest {

	private static ServiceFactory sf;
	private static ILocalTaskListService lists;
	private static ILocalTaskService tasks;
	private static ILocalTaskSearchService search;
	private static Account account;

	@BeforeAll
	static void start() throws Exception {
		sf = TestApp.services();
		lists = sf.getLocalTaskListService();
		tasks = sf.getLocalTaskService();
		search = sf.getLocalTaskSearchService();
		account = new Account();
		// System.nanoTime in the user name keeps this account apart from any account already
		// stored under a similar name.
		account.setUser("Local." + System.nanoTime() + "@example.com");
		sf.getAccountService().create(account);
	}

	@Test
	void createsTaskLists() {
		// The account's lists, queried with the virtual list types as argument, must have exactly
		// the standard list types as their set of types.
		assertEquals(TaskListType.getStandardTaskListTypes(), lists.getListsByAccount(account.getId(), false,
		        TaskListType.getVirtualTaskListTypes().toArray(new TaskListType[0])).stream().map(LocalTaskList::getType)
		        .collect(Collectors.toSet()));
		LocalTaskList a = list("create a", null);
		LocalTaskList b = list("create b", a.getId());
		List<Long> ids = lists.getListsByAccount(account.getId(), false).stream().map(LocalTaskList::getId)
		        .collect(Collectors.toList());
		// b is created with a as prior sibling, so in the account's list order b follows directly
		// after a.
		assertEquals(ids.indexOf(a.getId()) + 1, ids.indexOf(b.getId()));
		assertEquals("create a", lists.getListById(a.getId()).getName());
	}

	@Test
	void editsTaskList() {
		LocalTaskList l = list("edit", null);
		l.setName("edited");
		l.setIcon("folder-red.png");
		l.setTaskQuery("name:x");
		lists.updateList(l, true);
		LocalTaskList read = lists.getListById(l.getId());
		// The stored last-modified time must equal the one held by l after updateList, alongside
		// the name, icon and task query that were changed.
		assertEquals(Arrays.asList("edited", "folder-red.png", "name:x", l.getLastModified()),
		        Arrays.asList(read.getName(), read.getIcon(), read.getTaskQuery(), read.getLastModified()));
	}

	@Test
	void deletesTaskListWithItsTasks() {
		LocalTaskList l = list("delete", null);
		LocalTask t = task(l, "in deleted list", null, null);
		// The list is only flagged: it vanishes from the account's lists, getListById still
		// returns it marked deleted, and its task can no longer be found.
		assertTrue(lists.deleteList(l.getId(), false));
		assertFalse(lists.getListsByAccount(account.getId(), false).stream().anyMatch(x -> x.getId().equals(l.getId())));
		assertTrue(lists.getListById(l.getId()).isDeleted());
		assertNull(tasks.findTaskById(t.getId()));
	}

	@Test
	void reordersTaskLists() {
		LocalTaskList a = list("order a", null);
		LocalTaskList b = list("order b", a.getId());
		LocalTaskList c = list("order c", b.getId());
		// The lists start as a, b, c; moving c behind a gives a, c, b. The filter keeps only these
		// three ids because the shared account also holds lists from other tests.
		lists.moveList(account.getId(), c.getId(), a.getId());
		List<Long> ids = lists.getListsByAccount(account.getId(), false).stream().map(LocalTaskList::getId)
		        .filter(id -> Arrays.asList(a.getId(), b.getId(), c.getId()).contains(id)).collect(Collectors.toList());
		assertEquals(Arrays.asList(a.getId(), c.getId(), b.getId()), ids);
	}

	@Test
	void createsTasksBelowAsSubTaskAndAtTop() {
		LocalTaskList l = list("create tasks", null);
		LocalTask a = task(l, "a", null, null);
		LocalTask below = task(l, "below", null, a.getId());
		LocalTask sub = task(l, "sub", a.getId(), null);
		LocalTask top = task(l, "top", null, null);
		// A task with no prior sibling goes to the top, so the roots read top, a, below; sub sits
		// under a and not among the roots.
		assertEquals(Arrays.asList(top.getId(), a.getId(), below.getId()), rootIds(l));
		assertEquals(Arrays.asList(sub.getId()), ids(tasks.getTasksByParentId(a.getId())));
	}

	@Test
	void editsTask() {
		LocalTaskList l = list("edit tasks", null);
		LocalTask t = task(l, "edit", null, null);
		t.setName("edited");
		t.setNote("a note\nwith two lines");
		t.setTaskDate(XDateUtils.tomorrowWithoutTime());
		Link link = new Link();
		link.setType("email");
		link.setDescription("mail");
		link.setLink("https://mail.example/1");
		t.setLinks(Arrays.asList(link));
		tasks.updateTask(t, true);
		LocalTask read = tasks.getTaskById(t.getId(), false);
		// The note keeps its line break, the date reads back as the same day without a time, and
		// the first link keeps its address.
		assertEquals(Arrays.asList("edited", "a note\nwith two lines", XDateUtils.tomorrowWithoutTime(), "https://mail.example/1"),
		        Arrays.asList(read.getName(), read.getNote(), read.getTaskDate(), read.getLinks().get(0).getLink()));
	}

	@Test
	void copiesTaskWithSubTasks() {
		LocalTaskList l = list("copy from", null);
		LocalTaskList dest = list("copy to", l.getId());
		LocalTask a = task(l, "copied", null, null);
		LocalTask sub = task(l, "copied sub", a.getId(), null);
		// copyTask returns a map from each source id to its copy: dest holds only the copy of a at
		// root, the copy of sub hangs under it, and the source list still holds its two tasks.
		Map<Long, LocalTask> copies = tasks.copyTask(a.getId(), dest.getId(), null, null, true);
		assertEquals(Arrays.asList(copies.get(a.getId()).getId()), rootIds(dest));
		assertEquals(copies.get(a.getId()).getId(), tasks.getTaskById(copies.get(sub.getId()).getId()).getParentId());
		assertEquals(2, tasks.getTasksByListId(l.getId(), false).size());
	}

	@Test
	void movesTaskWithinAndAcrossLists() {
		LocalTaskList l = list("move from", null);
		LocalTaskList dest = list("move to", l.getId());
		LocalTask a = task(l, "a", null, null);
		LocalTask b = task(l, "b", null, a.getId());
		LocalTask sub = task(l, "sub", a.getId(), null);
		// A null prior sibling moves b to the top, so the roots change from a, b to b, a.
		tasks.moveTask(b.getId(), null, null, true);
		assertEquals(Arrays.asList(b.getId(), a.getId()), rootIds(l));
		// Moving a to dest through copy and paste returns a map from old ids to the new tasks;
		// only b stays in the source list, and sub moves with a and stays its child.
		Map<Long, LocalTask> moved = tasks.moveTaskToListWithCopyPaste(a.getId(), dest.getId(), null, null);
		assertEquals(Arrays.asList(b.getId()), ids(tasks.getTasksByListId(l.getId(), false)));
		assertEquals(moved.get(a.getId()).getId(), tasks.getTaskById(moved.get(sub.getId()).getId()).getParentId());
		assertEquals(dest.getId(), tasks.getTaskById(moved.get(sub.getId()).getId()).getListId());
	}

	@Test
	void completesTaskWithItsSubTasks() {
		LocalTaskList l = list("complete", null);
		LocalTask a = task(l, "a", null, null);
		LocalTask sub = task(l, "sub", a.getId(), null);
		// Completing a also completes sub, and reopening sub reopens its parent a.
		tasks.updateTaskCompletedState(a.getId(), true);
		assertTrue(tasks.getTaskById(sub.getId()).isCompleted());
		tasks.updateTaskCompletedState(sub.getId(), false);
		assertFalse(tasks.getTaskById(a.getId()).isCompleted());
	}

	@Test
	void deletesTasksIntoTheRecycleBin() {
		LocalTaskList l = list("delete tasks", null);
		LocalTask a = task(l, "a", null, null);
		LocalTask sub = task(l, "sub", a.getId(), null);
		LocalTask b = task(l, "b", null, a.getId());
		LocalTask subB = task(l, "sub b", b.getId(), null);
		// Deleting a with moved children makes sub a root, while deleting b also deletes subB; the
		// deleted listing therefore returns a, b and subB, compared after sorting by id.
		tasks.flagTaskAsDeletedAndMoveChildren(a.getId(), true);
		tasks.flagTaskAndChildrenAsDeleted(b.getId(), true);
		assertEquals(Arrays.asList(sub.getId()), rootIds(l));
		assertEquals(Arrays.asList(a.getId(), b.getId(), subB.getId()), sortedIds(tasks.getTasksByListId(l.getId(), true)));
	}

	@Test
	void restoresDeletedTask() {
		LocalTaskList l = list("restore", null);
		LocalTask a = task(l, "a", null, null);
		LocalTask sub = task(l, "sub", a.getId(), null);
		tasks.flagTaskAndChildrenAsDeleted(a.getId(), true);
		// sub is restored while a is still deleted, so it becomes a root; a, restored afterwards,
		// is placed after sub.
		tasks.restoreDeletedTask(sub.getId(), true, true);
		assertEquals(Arrays.asList(sub.getId()), rootIds(l));
		tasks.restoreDeletedTask(a.getId(), true, true);
		assertEquals(Arrays.asList(sub.getId(), a.getId()), rootIds(l));
		// a parent deleted for good, as a sync does it
		LocalTask b = task(l, "b", null, a.getId());
		LocalTask subB = task(l, "sub b", b.getId(), null);
		tasks.flagTaskAndChildrenAsDeleted(b.getId(), true);
		// deleteTask removes b for good, so subB, once restored, has no parent to go back to and
		// ends up first among the roots: subB, sub, a.
		tasks.deleteTask(b.getId());
		tasks.restoreDeletedTask(subB.getId(), true, true);
		assertEquals(Arrays.asList(subB.getId(), sub.getId(), a.getId()), rootIds(l));
	}

	@Test
	void countsTasks() throws Exception {
		// A list of a fresh account keeps the account counts limited to these three tasks: one
		// open, one completed, one flagged deleted. The list count without a query is 2, so the
		// deleted task is not counted there; the five expected values pair in order with the five
		// calls.
		LocalTaskList l = listOfNewAccount("count");
		task(l, "open", null, null);
		tasks.updateTaskCompletedState(task(l, "done", null, null).getId(), true);
		tasks.flagTaskAsDeleted(task(l, "deleted", null, null).getId(), true);
		assertEquals(Arrays.asList(2L, 1L, 2L, 1L, 2L), Arrays.asList(search.countTasksInList(l.getId(), null),
		        search.countTasksInList(l.getId(), "completed=y"), search.countTasksInAccount(l.getAccountId(), null, false),
		        search.countTasksInAccount(l.getAccountId(), null, true),
		        search.countTasksInAccount(l.getAccountId(), "completed=n", null)));
	}

	@Test
	void keepsTheDataAfterTheDatabaseIsOpenedAgain() throws Exception {
		LocalTaskList l = list("kept", null);
		LocalTask t = task(l, "kept task", null, null);
		tasks.updateTaskCompletedState(t.getId(), true);
		TestApp.onFx(() -> { // the main window of other tests reads the database on the FX thread
			// Closing and initializing again reopens the same store file, and the reads below go
			// through the unchanged services.
			DbManager.instance().closeConnection();
			DbManager.instance().initialize(false);
			return null;
		});
		// The user name is upper-cased before the lookup, so finding the same id shows the search
		// ignores case.
		assertEquals(account.getId(),
		        sf.getAccountService().getAccountByUserIgnoreCase(account.getUser().toUpperCase()).getId());
		assertEquals("kept", lists.getListById(l.getId()).getName());
		assertTrue(tasks.getTaskById(t.getId()).isCompleted());
	}

	/**
	 * createList gives l its id, which callers use afterwards; the prior sibling id puts the new
	 * list right behind that list.
	 */
	private static LocalTaskList list(String name, Long priorSiblingId) {
		LocalTaskList l = new LocalTaskList(name, account.getId());
		l.setPriorSiblingId(priorSiblingId);
		lists.createList(l, true);
		return l;
	}

	private static LocalTaskList listOfNewAccount(String name) {
		Account a = new Account();
		a.setUser(name + "." + System.nanoTime() + "@example.com");
		sf.getAccountService().create(a);
		LocalTaskList l = new LocalTaskList(name, a.getId());
		lists.createList(l, true);
		return l;
	}

	/**
	 * The parent id makes a subtask; the prior sibling id places the task behind that sibling, and
	 * with both null the task goes to the top of the roots.
	 */
	private static LocalTask task(LocalTaskList l, String name, Long parentId, Long priorSiblingId) {
		LocalTask t = new LocalTask();
		t.setName(name);
		t.setListId(l.getId());
		t.setParentId(parentId);
		t.setPriorSiblingId(priorSiblingId);
		tasks.createTask(t, true);
		return t;
	}

	private static List<Long> rootIds(LocalTaskList l) {
		// Only parentless tasks that are not deleted are kept, sorted by their position, so the
		// result shows the visible order of the top level.
		return ids(tasks.getTasksByListId(l.getId(), false).stream().filter(t -> t.getParentId() == null)
		        .sorted(AbstractTaskEntity.POSITION_COMPARATOR_ASC).collect(Collectors.toList()));
	}

	private static List<Long> sortedIds(List<LocalTask> l) {
		return ids(l).stream().sorted().collect(Collectors.toList());
	}

	private static List<Long> ids(List<LocalTask> l) {
		return l.stream().map(LocalTask::getId).collect(Collectors.toList());
	}
}
