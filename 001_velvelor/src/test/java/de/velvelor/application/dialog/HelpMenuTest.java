/*
 * Drives the Help menu of the shared main window from TestApp and checks each window it opens. A
 * dialog is found by taking a copy of Window.getWindows() before the click and then polling for a
 * new Stage. Every read of the scene graph goes through TestApp.onFx, so it runs on the FX thread.
 * The About dialog is checked by its Text nodes. The Credits and open-source pages are checked by
 * the title the WebView's engine reports once loading has succeeded.
 */
package de.velvelor.application.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.application.App;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/** Help -> About, Credits, Open Source Software and License, started from the main window's menu. */
class HelpMenuTest {

	/**
	 * Searches the items of every menu bar in the main window's scene for an exact text match.
	 * Only the direct items of each menu are searched, not the entries inside a submenu. A missing
	 * item fails the test.
	 */
	private static MenuItem helpItem(String text) throws Exception {
		return TestApp.onFx(() -> {
			for (Node n : App.instance().getMainView().getStage().getScene().getRoot().lookupAll(".menu-bar")) {
				for (Menu m : ((MenuBar) n).getMenus()) {
					for (MenuItem i : m.getItems()) {
						if (text.equals(i.getText())) {
							return i;
						}
					}
				}
			}
			throw new AssertionError("no menu item " + text);
		});
	}

	/** Starts the action as a click does (a dialog waits in it) and returns the window it opens. */
	private static Stage open(Runnable click) throws Exception {
		List<Window> before = TestApp.onFx(() -> new ArrayList<>(Window.getWindows()));
		// The click is posted with runLater, not onFx. Its action does not return while its dialog
		// is open, so waiting for it would block until the dialog closed.
		Platform.runLater(click);
		// Polls up to 100 times at 100 ms each, about ten seconds in all, and returns the first
		// new Stage. Windows that are not a Stage are skipped.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(100);
			List<Window> opened = TestApp.onFx(() -> new ArrayList<>(Window.getWindows()));
			opened.removeAll(before);
			for (Window w : opened) {
				if (w instanceof Stage) {
					return (Stage) w;
				}
			}
		}
		throw new AssertionError("no window opened");
	}

	private static List<String> texts(Stage stage) throws Exception {
		// Collects the string of every Text node in the window's scene graph. The assertions match
		// whole strings against this list.
		return TestApp.onFx(() -> stage.getScene().getRoot().lookupAll("*").stream().filter(t -> t instanceof Text)
		        .map(t -> ((Text) t).getText())
		        .collect(Collectors.toList()));
	}

	/** The title of the page that the HtmlView has loaded. */
	private static String pageTitle(Stage stage) throws Exception {
		// Takes the window's root to be the WebView itself. It waits up to about ten seconds for
		// the load worker to reach SUCCEEDED. If loading never succeeds, the title is read anyway
		// and the equality check fails.
		WebEngine engine = TestApp.onFx(() -> ((WebView) stage.getScene().getRoot()).getEngine());
		for (int i = 0; i < 100 && TestApp.onFx(() -> engine.getLoadWorker().getState()) != Worker.State.SUCCEEDED; i++) {
			Thread.sleep(100);
		}
		return TestApp.onFx(engine::getTitle);
	}

	private static void close(Stage stage) throws Exception {
		TestApp.onFx(() -> {
			stage.close();
			return null;
		});
	}

	@Test
	void helpMenuShowsAboutCreditsOpenSourceAndLicence() throws Exception {
		TestApp.mainWindow();

		Stage about = open(helpItem("About")::fire);
		List<String> texts = texts(about);
		close(about);
		// Each text must match as a whole. For example, "Version 1.4.2" passes, but "Version 1"
		// fails, because at least one dotted part is required.
		assertTrue(texts.stream().anyMatch(t -> t.matches("Version \\d+(\\.\\d+)+")), texts.toString());
		assertTrue(texts.stream().anyMatch(t -> t.matches("Build date: \\d{4}-\\d{2}-\\d{2}")), texts.toString());

		Stage credits = open(helpItem("Credits")::fire);
		assertEquals("Credits", credits.getTitle());
		assertEquals("Credits", pageTitle(credits));
		close(credits);

		Stage openSource = open(helpItem("Open Source Software")::fire);
		Button openList = TestApp.onFx(() -> (Button) openSource.getScene().getRoot().lookupAll(".button").stream()
		        .filter(b -> "Open".equals(((ButtonBase) b).getText())).findFirst().get());
		// The Open button opens a second window from inside the first dialog, so open() is used
		// again. The list window is then closed before the dialog that opened it.
		Stage list = open(openList::fire);
		assertEquals("Open Source Software and Licenses", pageTitle(list));
		close(list);
		close(openSource);

		// no licence here (its key is not in the source): the dialog shows none
		Stage licence = open(helpItem("License")::fire);
		assertEquals("License", licence.getTitle());
		assertTrue(texts(licence).contains("First name:"));
		close(licence);
	}
}
