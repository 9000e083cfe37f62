/*
 * Drives the running main window through `onFx` as a user would. The first test builds a list with
 * one tagged task and one other task, applies a bad and then a good filter, runs a search, and
 * opens the search help. The second test writes a CSV file with an unknown column and imports it
 * through the import dialog, expecting an error message. The helpers fire synthetic key events and
 * walk the scene graph to reach controls.
 */
package de.velvelor.task;

import static de.velvelor.TestApp.onFx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.application.App;
import de.velvelor.application.dialog.MainView;
import de.velvelor.base.dialog.control.MessagePanel;
import de.velvelor.task.dialog.SearchSection;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** Search, filter and import as the main window offers them. */
class MainWindowSearchImportTest {

	@Test
	void filterAndSearchShowTheMatchingTasks() throws Exception {
		TestApp.mainWindow();
		MainView main = App.instance().getMainView();
		SearchSection search = main.getTaskSection().getSearchSection();
		// A unique tag makes the filter and the search match only the task created in this run.
		String tag = "needle" + System.nanoTime();
		LocalTaskList list = onFx(() -> {
			LocalTaskList l = new LocalTaskList("Filtered " + tag, null);
			main.getTaskListSection().getPM().createTaskList(l);
			return l;
		});
		// The tasks are created through the service outside the FX thread. Reselecting the list
		// below makes the table load them.
		for (String name : List.of(tag + " one", "hay")) {
			TestApp.services().getLocalTaskService().createTask(new LocalTask(name, null, null, null, list.getId()), true);
		}
		onFx(() -> {
			main.getTaskListSection().getPM().getTaskListSelection().reselect();
			// Shift+F on the table applies the query as a filter of the shown list. Control+F
			// further down makes it a search, which the `SEARCH` list-type check confirms.
			press(main, KeyCode.F, true, false);
			return enter(search, "name >");
		});
		assertEquals("Error in the query at name [>]: The operator > needs a value. Only = and != can be used without a value.",
		        onFx(() -> search.getPM().errors.messageProperty().get()));
		// The upper-cased tag still matches, because ':' compares without regard to case; "hay" is
		// left out.
		onFx(() -> enter(search, "name : " + tag.toUpperCase()));
		assertEquals(List.of(tag + " one"), onFx(() -> rows(main)));

		onFx(() -> {
			press(main, KeyCode.F, false, true);
			return enter(search, tag);
		});
		assertEquals(LocalTaskList.TaskListType.SEARCH,
		        onFx(() -> main.getTaskListSection().getPM().getTaskListSelection().getSelectedTaskListType()));
		assertEquals(List.of(tag + " one"), onFx(() -> rows(main)));

		Stage help = onFx(() -> {
			// `find` walks in scene-graph order, and the last button in the search section opens
			// the help window.
			find(search.getSection(), Button.class).reduce((first, last) -> last).get().fire();
			return window("Search Help");
		});
		assertTrue(onFx(() -> find(help.getScene().getRoot(), WebView.class).findFirst().get().getEngine()
		        .getLocation()).endsWith("/search_en.html"));
		onFx(() -> {
			help.close();
			return null;
		});
	}

	@Test
	void importDialogReportsABadFile() throws Exception {
		TestApp.mainWindow();
		File bad = File.createTempFile("bad", ".csv");
		// The file is semicolon-separated with the header `Name;Colour`, and `Colour` is the
		// column the import rejects.
		Files.writeString(bad.toPath(), "Name;Colour\na;red\n");
		Stage dialog = onFx(() -> {
			App.instance().getMainView().getStage().getScene().getAccelerators()
			        .get(new KeyCodeCombination(KeyCode.I, KeyCombination.SHORTCUT_DOWN)).run();
			Stage s = window("Import Tasks");
			// the file field is the one still empty
			find(s.getScene().getRoot(), TextField.class).filter(t -> t.getText() == null).findFirst().get()
			        .setText(bad.getAbsolutePath());
			find(s.getScene().getRoot(), Button.class).filter(b -> "Import".equals(b.getText())).findFirst().get().fire();
			return s;
		});
		String shown = onFx(() -> find(dialog.getScene().getRoot(), MessagePanel.class).findFirst().get().textProperty()
		        .get());
		// Only the start of the message is fixed. The full text is passed as the failure message.
		assertTrue(shown.startsWith("The file contains unknown columns: Colour."), shown);
		onFx(() -> {
			dialog.close();
			return null;
		});
	}

	private static void press(MainView main, KeyCode key, boolean shift, boolean control) {
		// The four booleans after the key code are shift, control, alt and meta.
		main.getTaskSection().getTaskTable().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", key, shift, control,
		        false, false));
	}

	/**
	 * Returning `Void` lets the call be the result of an `onFx` lambda.
	 */
	private static Void enter(SearchSection search, String query) {
		search.getQueryTextField().setText(query);
		search.getQueryTextField().fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false,
		        false, false));
		return null;
	}

	private static List<String> rows(MainView main) {
		return main.getTaskSection().getTaskTable().getItems().stream().map(n -> n.getItem().getName())
		        .collect(Collectors.toList());
	}

	private static Stage window(String title) {
		// `get()` throws when no window has the title, which fails the test.
		return (Stage) Window.getWindows().stream().filter(w -> title.equals(((Stage) w).getTitle())).findFirst().get();
	}

	/**
	 * Walks the tree depth-first, yielding each node before its children, and descends only into
	 * `Parent` nodes.
	 */
	private static <T> Stream<T> find(Node node, Class<T> type) {
		Stream<T> self = type.isInstance(node) ? Stream.of(type.cast(node)) : Stream.empty();
		return node instanceof Parent ? Stream.concat(self,
		        ((Parent) node).getChildrenUnmodifiable().stream().flatMap(c -> find(c, type))) : self;
	}
}
