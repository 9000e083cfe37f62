/*
 * Checks which sync action the task and task-list factories pick for each pairing of a local and a
 * Google side. Each CSV row gives both sides as short state strings, and the `side` overloads turn
 * them into entities. The factory's answer is reduced by `actionFor` to a class name, or to an
 * exception name, and compared with the expected column. An empty CSV cell arrives as null, so it
 * stands both for an absent side and for an expected missing action.
 */
package de.velvelor.synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.velvelor.TestApp;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.synchronization.service.impl.ISynchAction;
import de.velvelor.synchronization.service.impl.list.TaskListSynchActionFactory;
import de.velvelor.synchronization.service.impl.task.TaskSynchActionFactory;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.taskandlist.AbstractTaskEntity;
import de.velvelor.tasklist.entity.LocalTaskList;

import java.util.function.Supplier;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Which sync action the factories choose for the state of a task (list) on each side. A side is absent (empty),
 * "new" (local, never synced) or its last change, optionally "deleted" or (Google list) "renamed".
 */
class SynchActionRulesTest {

    /**
     * The first row has an empty expected cell, so for tasks with equal timestamps and no deletion
     * the factory must return null. The list factory instead returns a `DoNothingAction` for the
     * same state.
     */
    @ParameterizedTest(name = "local {0}, Google {1}: {2}")
    @CsvSource({
        "10,          10,         ",
        "5,           10,         UpdateLocalTaskAction",
        "20,          10,         UpdateGoogleTaskAction",
        "5 deleted,   10,         RestoreDeletedLocalTaskAction",
        "20 deleted,  10,         FlagGoogleTaskAsDeletedAction",
        "5,           10 deleted, FlagLocalTaskAsDeletedAction",
        "20,          10 deleted, RestoreDeletedGoogleTaskAction",
        "5 deleted,   10 deleted, UpdateLocalTaskAction",
        "20 deleted,  10 deleted, UpdateGoogleTaskAction",
        "20,          ,           DeleteLocalTaskAction",
        "new,         ,           CreateGoogleTaskAction",
        "new deleted, ,           CreateGoogleTaskAction",
        ",            10,         CreateLocalTaskAction" })
    void taskRules(String local, String google, String expected) throws Exception {
        ServiceFactory sf = TestApp.services();
        TaskSynchActionFactory factory = new TaskSynchActionFactory(sf.getLocalTaskService(),
                sf.createGoogleTaskService(), sf.getNotificationManager());
        assertEquals(expected, actionFor(() -> factory.createSynchAction(
                side(local, new LocalTask()), side(google, new GoogleTask()))));
    }

    @ParameterizedTest(name = "local {0}, Google {1}: {2}")
    @CsvSource({
        "10,          10,         DoNothingAction",
        "10,          10 renamed, UpdateLocalTaskListAction",
        "5,           10,         UpdateLocalTaskListAction",
        "20,          10,         UpdateGoogleTaskListAction",
        "20 deleted,  10,         DeleteGoogleTaskListAction",
        "20,          ,           DeleteLocalTaskListAction",
        "new,         ,           CreateGoogleTaskListAction",
        "new deleted, ,           DeleteLocalTaskListAction",
        ",            10,         CreateLocalTaskListAction",
        ",            10 deleted, IllegalArgumentException" })
    void taskListRules(String local, String google, String expected) throws Exception {
        ServiceFactory sf = TestApp.services();
        TaskListSynchActionFactory factory = new TaskListSynchActionFactory(1L, sf.getLocalTaskListService(),
                sf.createGoogleTaskService(), sf.getNotificationManager());
        assertEquals(expected, actionFor(() -> factory.createSynchAction(
                side(local, new LocalTaskList()), side(google, new GoogleTaskList()))));
    }

    private static String actionFor(Supplier<ISynchAction<?, ?, ?>> factory) {
        try {
            ISynchAction<?, ?, ?> action = factory.get();
            // Mapping a null action to null lets it match the null that an empty expected cell
            // becomes.
            return action == null ? null : action.getClass().getSimpleName();
        } catch (IllegalArgumentException e) {
            // Only `IllegalArgumentException` is turned into a name, which the last list row
            // expects. Any other exception still fails the test.
            return e.getClass().getSimpleName();
        }
    }

    /**
     * For "new" the local side gets no Google id and last-modified 20, so "new deleted" is an
     * unsynced, deleted task at 20. Otherwise the first token is the timestamp, so "5 deleted"
     * gives 5 with the deleted flag set. A null state means the side is absent.
     */
    private static <T extends AbstractTaskEntity> T side(String state, T local) {
        if (state == null) {
            return null;
        }
        local.setName("name");
        local.setGoogleId(state.startsWith("new") ? null : "id");
        local.setLastModified(state.startsWith("new") ? 20L : Long.valueOf(state.split(" ")[0]));
        local.setDeleted(state.endsWith("deleted"));
        return local;
    }

    /**
     * The Google side always carries the id "id" and the name "name", except that "10 renamed"
     * gives the name "new name" at timestamp 10. That differs from the local name even though the
     * times match, and the list factory then updates locally.
     */
    private static <T extends AbstractGoogleEntity> T side(String state, T google) {
        if (state == null) {
            return null;
        }
        google.setName(state.endsWith("renamed") ? "new name" : "name");
        google.setId("id");
        google.setLastModified(Long.valueOf(state.split(" ")[0]));
        google.setDeleted(state.endsWith("deleted"));
        return google;
    }
}
