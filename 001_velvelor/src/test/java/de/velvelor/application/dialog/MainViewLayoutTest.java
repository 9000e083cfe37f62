/*
 * Runs the main view's maximise/restore and show/hide actions through their ActionPm handlers,
 * then reads the results back from the preference service as a new start would. Each read clears
 * the preference cache first. The test forces both sections visible before it starts. In its
 * finally block it puts them back, along with the completed-tasks flag, because every test shares
 * the main window through TestApp.
 */
package de.velvelor.application.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.dialog.action.ActionPm;
import de.velvelor.preference.entity.MainViewPref;
import de.velvelor.preference.entity.TaskListPref;
import de.velvelor.preference.entity.TaskSectionPref;
import de.velvelor.preference.service.IPreferenceService;
import de.velvelor.task.dialog.TaskSectionPm;
import de.velvelor.tasklist.dialog.TaskListSectionPm;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The View menu's layout toggles, kept in the preferences for the next start. */
class MainViewLayoutTest {

	/**
	 * Calls the action's handler directly on the FX thread. It passes null as the event, since no
	 * click is simulated.
	 */
	private static void run(ActionPm action) throws Exception {
		TestApp.onFx(() -> {
			action.getAction().handle(null);
			return null;
		});
	}

	/** Sections shown (list section, note section), as a new start reads them from the preferences. */
	private static List<Boolean> storedVisibility(IPreferenceService prefs) {
		// Clearing the cache makes the reads below fetch what was stored rather than what is held
		// in memory.
		prefs.clearCache();
		return List.of(prefs.getPreferenes(TaskListPref.class).isTaskSectionVisible(),
		        prefs.getPreferenes(TaskSectionPref.class).isShowNoteArea());
	}

	@Test
	void layoutTogglesAreKeptForTheNextStart() throws Exception {
		TestApp.mainWindow();
		IPreferenceService prefs = ServiceFactory.instance().getPreferenceService();
		MainViewPm pm = PmFactory.instance().getMainViewPm();
		TaskListSectionPm lists = pm.getTaskListSectionPm();
		TaskSectionPm tasks = pm.getTaskSectionPm();
		// Both sections start visible, so the maximise step has true values to store as its
		// restore values.
		TestApp.onFx(() -> {
			lists.visibleProperty().set(true);
			tasks.noteAreaVisibleProperty().set(true);
			return null;
		});
		try {
			// maximise: both sections hide; a new start finds the values to restore
			run(pm.getMaximizeOrRestoreTaskSectionAct());
			assertTrue(pm.taskSectionMaximizedProperty().get());
			// After maximising, both sections are stored as hidden. MainViewPref holds TRUE for
			// each one, so a later restore can show them again.
			assertEquals(List.of(false, false), storedVisibility(prefs));
			MainViewPref stored = prefs.getPreferenes(MainViewPref.class);
			assertEquals(Boolean.TRUE, stored.getTaskListSectionVisiblityRestoreValue());
			assertEquals(Boolean.TRUE, stored.getNoteAreaVisibilityRestoreValue());

			run(pm.getMaximizeOrRestoreTaskSectionAct());
			assertFalse(pm.taskSectionMaximizedProperty().get());
			assertEquals(List.of(true, true), storedVisibility(prefs));
			// Restoring shows both sections again and sets the stored restore value back to null.
			assertNull(prefs.getPreferenes(MainViewPref.class).getNoteAreaVisibilityRestoreValue());

			// showing a section by hand ends the maximised state
			run(pm.getMaximizeOrRestoreTaskSectionAct());
			// Maximise again, then show the list section by hand. The list section becomes visible
			// (true) while the note area stays hidden (false), and the list section's restore
			// value is dropped.
			run(pm.getShowOrHideTasklistSectionAct());
			assertFalse(pm.taskSectionMaximizedProperty().get());
			assertEquals(List.of(true, false), storedVisibility(prefs));
			assertNull(prefs.getPreferenes(MainViewPref.class).getTaskListSectionVisiblityRestoreValue());

			// completed tasks hidden: kept when the window closes
			TestApp.onFx(() -> {
				tasks.showCompletedTasksProperty().set(false);
				// The property is set in memory, then beforeClose, the window's closing step,
				// runs. The stored value is read only after that.
				App.instance().getMainView().beforeClose();
				return null;
			});
			prefs.clearCache();
			assertFalse(prefs.getPreferenes(TaskSectionPref.class).isShowCompletedTasks());
		} finally {
			TestApp.onFx(() -> {
				lists.visibleProperty().set(true);
				tasks.noteAreaVisibleProperty().set(true);
				tasks.showCompletedTasksProperty().set(true);
				return null;
			});
		}
	}
}
