/*
 * Drives the task table of the running main window: choosing columns from the table menu,
 * completing tasks and setting due dates in cells and in dialogs, editing notes, updating several
 * tasks at once, and sorting. Most tests create their own list with a random name through the
 * services and select it in the list section, so they do not see each other's tasks. All work on
 * controls goes through TestApp.onFx on the JavaFX thread. Dialog actions are instead queued with
 * runLater by inDialog, which polls for the new stage and then acts in it. Cells are found by
 * laying out the table and matching the row's task name, so a task must have a rendered row to be
 * reached.
 */
package de.velvelor.task.dialog;

import static de.velvelor.TestApp.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.base.dialog.calendar.DatePicker;
import de.velvelor.base.dialog.control.XTableColumn;
import de.velvelor.base.dialog.control.XTableView;
import de.velvelor.base.tree.TreeNode;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.dialog.table.ColumnEnum;
import de.velvelor.task.dialog.table.CompletedTableCell;
import de.velvelor.task.dialog.table.DueDateTableCell;
import de.velvelor.task.dialog.table.TaskTable;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs of the task table, its cells and the dialogs with a date picker, through the main window. */
class TaskTableJobsTest {

	/**
	 * Due date that the cell and dialog tests type in and then compare with the stored task date.
	 */
	private static final Date DAY = XDateUtils.createDate(2030, 4, 3);
	private static ILocalTaskService tasks;

	@BeforeAll
	static void start() throws Exception {
		// The main window is set up once and shared by all tests; everything else is reached
		// through App.instance() and the factories.
		TestApp.mainWindow();
		tasks = ServiceFactory.instance().getLocalTaskService();
	}

	@Test
	void showsColumnsOfSettings() throws Exception {
		List<ColumnEnum> shown = onFx(() -> visibleColumns());
		// The visible columns, in table order, must equal the column list saved in the section
		// preference.
		assertEquals(PmFactory.instance().getTaskSectionPm().getTaskSectionPref().getColumns(), shown);
	}

	@Test
	void choosesColumnsFromTableMenu() throws Exception {
		List<ColumnEnum> saved = onFx(() -> {
			ContextMenu menu = pressTableMenu(table());
			// Every menu item is a CustomMenuItem whose content is a CheckBox labelled with a
			// column's menu text, which is how the completed-date entry is picked out.
			CheckBox completedOn = menu.getItems().stream().map(i -> (CheckBox) ((CustomMenuItem) i).getContent())
			        .filter(c -> c.getText().equals(table().getCompletedDateCol().getMenuText())).findFirst().get();
			completedOn.fire();
			menu.hide();
			// beforeClose is called so that the new column choice reaches the section preference
			// read on the next line.
			App.instance().getMainView().getTaskSection().beforeClose();
			List<ColumnEnum> columns = PmFactory.instance().getTaskSectionPm().getTaskSectionPref().getColumns();
			// Toggling back and saving again restores the shown columns for the other tests, which
			// the final assertion checks.
			completedOn.fire();
			App.instance().getMainView().getTaskSection().beforeClose();
			return columns;
		});
		assertTrue(saved.contains(ColumnEnum.COMPLETED_DATE));
		assertFalse(onFx(() -> visibleColumns()).contains(ColumnEnum.COMPLETED_DATE));
	}

	@Test
	void buildsTableMenuForColumnsAddedBeforeShown() throws Exception {
		// The preemptive timeout ends the test after 30 seconds instead of letting a blocked menu
		// build hang the run.
		String item = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> onFx(() -> {
			XTableView<String> table = new XTableView<>();
			table.getColumns().add(new XTableColumn<>(null, Labels.TASK_TABLE_COLUMN_COMPLETED));
			Stage stage = new Stage();
			stage.setScene(new Scene(table));
			stage.show();
			ContextMenu menu = pressTableMenu(table);
			menu.hide();
			stage.close();
			// The menu's first check box belongs to the single column and carries that column's
			// label text.
			return ((CheckBox) ((CustomMenuItem) menu.getItems().get(0)).getContent()).getText();
		}));
		assertEquals(Labels.TASK_TABLE_COLUMN_COMPLETED.getString(), item);
	}

	@Test
	void completesTaskFromCheckBox() throws Exception {
		List<LocalTask> created = showNewList("a", "b");
		onFx(() -> {
			((CheckBox) cell(CompletedTableCell.class, "b").getGraphic()).fire();
			return null;
		});
		assertTrue(tasks.getTaskById(created.get(1).getId()).isCompleted());
		assertFalse(tasks.getTaskById(created.get(0).getId()).isCompleted());
	}

	@Test
	void setsDueDateInTable() throws Exception {
		List<LocalTask> created = showNewList("a", "b");
		onFx(() -> {
			TableCell<?, ?> cell = cell(DueDateTableCell.class, "b");
			// Starting an edit on the due-date column turns the cell's graphic into a DatePicker
			// whose text field can be typed into.
			table().edit(cell.getIndex(), table().getDueDateCol());
			type(((DatePicker) cell.getGraphic()).getTextField(), format(DAY));
			return null;
		});
		assertEquals(DAY, tasks.getTaskById(created.get(1).getId()).getTaskDate());
		assertNull(tasks.getTaskById(created.get(0).getId()).getTaskDate());
	}

	@Test
	void setsDueDateInEditDialog() throws Exception {
		List<LocalTask> created = showNewList("a", "b");
		onFx(() -> {
			// The edit action works on the table selection, so exactly row b is selected first.
			table().getSelectionModel().clearAndSelect(cell(DueDateTableCell.class, "b").getIndex());
			return null;
		});
		inDialog(PmFactory.instance().getTaskActionsPm().getEditAct(), dialog -> {
			type(find(dialog, DatePicker.class).get(0).getTextField(), format(DAY));
		});
		assertEquals(DAY, tasks.getTaskById(created.get(1).getId()).getTaskDate());
		assertNull(tasks.getTaskById(created.get(0).getId()).getTaskDate());
	}

	@Test
	void editedNoteStaysWhenAnotherTaskIsSelected() throws Exception {
		List<LocalTask> created = showNewList("Report", "other");
		// The note is stored through the service and the list is shown again, so the table holds
		// the updated task.
		created.get(0).setNote("Quarterly figures");
		tasks.updateTask(created.get(0), false);
		showList(created.get(0).getListId());
		onFx(() -> {
			table().getSelectionModel().clearAndSelect(cell(DueDateTableCell.class, "Report").getIndex());
			return null;
		});
		inDialog(PmFactory.instance().getTaskActionsPm().getEditNotesAct(), dialog -> {
			find(dialog, TextArea.class).get(0).setText("Quarterly figures v2");
			// The default button closes the dialog and saves the note.
			find(dialog, Button.class).stream().filter(Button::isDefaultButton).findFirst().get().fire();
		});
		String shown = onFx(() -> {
			// Selecting another task and then Report again makes the section reload the note
			// property from the selected task.
			table().getSelectionModel().clearAndSelect(cell(DueDateTableCell.class, "other").getIndex());
			table().getSelectionModel().clearAndSelect(cell(DueDateTableCell.class, "Report").getIndex());
			return PmFactory.instance().getTaskSectionPm().taskNoteProperty().get();
		});
		onFx(() -> null); // the note listener's update
		assertEquals("Quarterly figures v2", shown);
		assertEquals("Quarterly figures v2", tasks.getTaskById(created.get(0).getId()).getNote());
	}

	@Test
	void updatesSelectedTasksAtOnce() throws Exception {
		List<LocalTask> created = showNewList("a", "b", "c");
		onFx(() -> {
			table().getSelectionModel().clearSelection();
			table().getSelectionModel().selectIndices(cell(DueDateTableCell.class, "a").getIndex(),
			        cell(DueDateTableCell.class, "c").getIndex());
			return null;
		});
		inDialog(PmFactory.instance().getTaskActionsPm().getUpdateMultipleTasksAct(), dialog -> {
			// From the assertions below, "*" stands for the task's current value: "* done" on task
			// a gives "a done", and "*see list" on a task without a note gives "see list".
			find(dialog, TextField.class).get(0).setText("* done");
			find(dialog, TextArea.class).get(0).setText("*see list"); // the tasks have no note
			type(find(dialog, DatePicker.class).get(0).getTextField(), format(DAY));
		});
		// Task b was not selected, so its name, date and note must stay unchanged.
		String[] names = { "a done", "b", "c done" };
		for (int i = 0; i < 3; i++) {
			LocalTask stored = tasks.getTaskById(created.get(i).getId());
			assertEquals(names[i], stored.getName());
			assertEquals(i == 1 ? null : DAY, stored.getTaskDate());
			assertEquals(i == 1 ? null : "see list", stored.getNote());
		}
	}

	@Test
	void sortsByColumn() throws Exception {
		List<LocalTask> created = showNewList("a", "b", "c");
		// With DAY before both other dates, an ascending sort by due date gives c, a, b.
		Date[] due = { XDateUtils.createDate(2030, 5, 1), XDateUtils.createDate(2030, 6, 1), DAY };
		for (int i = 0; i < 3; i++) {
			created.get(i).setTaskDate(due[i]);
			tasks.updateTask(created.get(i), false);
		}
		Long listId = created.get(0).getListId();
		showList(listId);
		List<String> names = onFx(() -> {
			table().getSortOrder().setAll(table().getDueDateCol()); // a click on its header
			return table().getItems().stream().map(n -> n.getItem().getName()).collect(Collectors.toList());
		});
		assertEquals(List.of("c", "a", "b"), names);
		// The chosen sort is also stored on the list, under the property name taskDate.
		assertEquals("taskDate", ServiceFactory.instance().getLocalTaskListService().getListById(listId).getSortOrder().get(0)
		        .getProperty());
	}

	private static List<ColumnEnum> visibleColumns() {
		// Every column of the task table is a TaskTableColumn, which maps it back to its
		// ColumnEnum.
		return table().getColumns().stream().filter(TableColumn::isVisible)
		        .map(c -> ((TaskTable.TaskTableColumn<?>) c).getEnum()).collect(Collectors.toList());
	}

	private static ContextMenu pressTableMenu(XTableView<?> table) {
		// A primary-button press on the table menu button opens its column menu.
		Event.fireEvent(table.getTableMenuButtom(), new MouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
		        false, false, false, false, true, false, false, false, false, true, null));
		// The open menu is the first showing ContextMenu window, so only one such menu should be
		// open at a time.
		return (ContextMenu) Window.getWindows().filtered(w -> w instanceof ContextMenu && w.isShowing()).get(0);
	}

	private static String format(Date day) {
		// The app's short date format is used, so the typed text is what its date pickers parse
		// back.
		return App.instance().getI8nPropertyHolder().getDateFormatShort().format(day);
	}

	/** Types the text into the field and presses Enter, which in a dialog also presses its default button. */
	private static void type(TextField field, String text) {
		field.setText(text);
		Event.fireEvent(field, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
	}

	/** Runs the action, which opens a modal dialog, and acts as the user in that dialog. */
	private static void inDialog(ActionPm action, Consumer<Scene> user) throws Exception {
		// The main stage is left out when looking for the dialog.
		Stage main = App.instance().getMainView().getStage();
		FutureTask<Void> done = new FutureTask<>(() -> {
			action.execute();
			return null;
		});
		// The action is queued with runLater rather than run through onFx, so the test thread
		// stays free to poll for the dialog while the action is still running.
		Platform.runLater(done);
		Stage dialog = null;
		// The poll runs at most 100 times, 50 ms apart, which is about 5 seconds; if no dialog
		// shows, dialog stays null and the test fails at getScene.
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(50);
			dialog = onFx(() -> (Stage) Window.getWindows().stream().filter(w -> w instanceof Stage && w != main && w.isShowing())
			        .findFirst().orElse(null));
		}
		Scene scene = dialog.getScene();
		onFx(() -> {
			user.accept(scene);
			return null;
		});
		// Waits up to 10 seconds for the action to finish after the user's steps; otherwise get
		// throws a TimeoutException.
		done.get(10, TimeUnit.SECONDS);
	}

	private static <T> List<T> find(Scene scene, Class<T> type) {
		// The selector "*" matches every node under the root, so filtering by class finds the
		// dialog's controls in lookup order.
		return scene.getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	private static TaskTable table() {
		return App.instance().getMainView().getTaskSection().getTaskTable();
	}

	@SuppressWarnings("unchecked")
	private static TableCell<?, ?> cell(Class<?> type, String taskName) {
		TaskTable table = table();
		// Applying CSS and running layout first makes the cells reflect the current items before
		// they are looked up.
		table.applyCss();
		table.layout();
		for (Node n : table.lookupAll(".table-cell")) {
			TableCell<?, ?> c = (TableCell<?, ?>) n;
			// Empty rows have no item and are skipped, and the first cell whose row holds the
			// named task is returned, so task names in a list must be unique.
			if (type.isInstance(c) && c.getTableRow() != null && c.getTableRow().getItem() != null
			        && taskName.equals(((TreeNode<LocalTask>) c.getTableRow().getItem()).getItem().getName())) {
				return c;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " for " + taskName);
	}

	/** A new list with the tasks, made through the services and selected in the main window's list section. */
	private static List<LocalTask> showNewList(String... names) throws Exception {
		LocalTaskList list = new LocalTaskList();
		// A random name keeps the lists made by different tests apart.
		list.setName(UUID.randomUUID().toString());
		onFx(() -> {
			// list.getId() is read after this call, so creating the list here must give it its id.
			App.instance().getMainView().getTaskListSection().getPM().createTaskList(list);
			return null;
		});
		Long prior = null;
		for (String name : names) {
			LocalTask task = new LocalTask(name, null, false, null, list.getId());
			// Each task points to the one before it as prior sibling, the first to none, so the
			// table shows the tasks in the order they were given.
			task.setPriorSiblingId(prior);
			tasks.createTask(task, true);
			prior = task.getId();
		}
		return showList(list.getId());
	}

	/** Selects the list in the main window's list section, after another one, and returns its tasks in order. */
	@SuppressWarnings("unchecked")
	private static List<LocalTask> showList(Long listId) throws Exception {
		return onFx(() -> {
			ListView<LocalTaskList> lists = (ListView<LocalTaskList>) App.instance().getMainView().getTaskListSection().getListView();
			// Clearing first makes the selection a change even when this list was already
			// selected, so the table reloads its tasks.
			lists.getSelectionModel().clearSelection();
			lists.getSelectionModel().select(lists.getItems().stream().filter(l -> l.getId().equals(listId)).findFirst().get());
			// The table items are TreeNodes, and their tasks are returned in table order.
			return table().getItems().stream().map(TreeNode::getItem).collect(Collectors.toList());
		});
	}
}
