package de.velvelor.synchronization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.account.dialog.AccountEditPm2;
import de.velvelor.account.dialog.AccountListPm;
import de.velvelor.account.entity.Account;
import de.velvelor.application.App;
import de.velvelor.application.factory.PmFactory;
import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.base.tree.Tree;
import de.velvelor.base.tree.TreeUtils;
import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.exception.AuthorizationFailedException;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.preference.entity.ConnectionPref;
import de.velvelor.preference.entity.SynchronizerPref;
import de.velvelor.stub.google.GoogleStandIn;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Google jobs as the program joins them (ServiceFactory, Synchronizer, the main window's models), against the
 * Google stand-in reached through the program's own proxy setting.
 */
class GoogleSyncTest {

    private static final GoogleStandIn GOOGLE = TestApp.GOOGLE;

    /**
     * Callback for direct service syncs: it never asks to cancel and ignores the finish.
     */
    private static final ISynchronizationService.ISynchCallback NOT_CANCELED =
            new ISynchronizationService.ISynchCallback() {
                @Override
                public boolean cancelRequested() {
                    return false;
                }

                @Override
                public void finished(Long accountId, Date synchronizationTs) {
                }
            };

    /**
     * Every account made by newAccount, so pointTheProgramBack can delete them.
     */
    private static final List<Account> ACCOUNTS = new ArrayList<>();
    private static ServiceFactory sf;
    /**
     * A copy taken before the proxy settings change, saved back after all tests.
     */
    private static ConnectionPref originalConnection;

    @BeforeAll
    static void pointTheProgramAtTheStandIn() throws Exception {
        TestApp.mainWindow();
        sf = ServiceFactory.instance();
        ConnectionPref pref = sf.getPreferenceService().getPreferenes(ConnectionPref.class);
        originalConnection = pref.xclone();
        pref.setConnectionMode(ConnectionPref.ConnectionMode.MANUAL);
        pref.setProxyHost("127.0.0.1");
        pref.setProxyPort(Integer.toString(GOOGLE.getProxyPort()));
        sf.getPreferenceService().savePreferences(pref);
    }

    @AfterAll
    static void pointTheProgramBack() {
        // Only accounts still stored are deleted, since accountsAreAuthorisedEditedAndDeleted
        // removes its own account.
        ACCOUNTS.stream().filter(a -> sf.getAccountService().getAccountById(a.getId()) != null)
                .forEach(a -> sf.getAccountService().delete(a.getId()));
        sf.getPreferenceService().savePreferences(originalConnection);
    }

    @Test
    void accountsAreAuthorisedEditedAndDeleted() throws Exception {
        Account account = newAccount();
        google(account); // its credential is stored

        AccountEditPm2 edit = accountEditPm();
        edit.initialize(account.getId());
        assertTrue(edit.validate());
        // A fresh consent is given for the user before the edited account is saved.
        authorise(account.getUser());
        assertEquals(account.getId(), edit.save().getId());

        AccountEditPm2 duplicate = accountEditPm();
        duplicate.initialize((Account) null);
        // The same user in upper case must fail validation, so the duplicate check ignores case.
        duplicate.userProperty().set(account.getUser().toUpperCase());
        assertFalse(duplicate.validate());

        AccountEditPm2 master = accountEditPm();
        master.initialize(sf.getAccountService().getMasterAccount().getId());
        // The master account's user cannot be changed, but it is still authorised and saved, and
        // stays the master.
        assertFalse(master.isUserEdidable());
        authorise(master.userProperty().get());
        assertTrue(master.save().isMaster());
        google(sf.getAccountService().getMasterAccount());
        sf.getCredentialDataStore().delete(master.userProperty().get()); // as other tests expect it

        // The list model is wired by hand, and it is initialised and used on the FX thread.
        AccountListPm list = new AccountListPm();
        list.setAccountService(sf.getAccountService());
        list.setActiveAccountHolder(App.instance().getActiveAccountHolder());
        TestApp.onFx(() -> {
            list.initialize();
            list.selectedAccountProperty().set(account);
            list.deleteSelectedAccount();
            return null;
        });
        assertNull(sf.getAccountService().getAccountById(account.getId()));
        // After the account is deleted, its user can no longer be made active at the Google
        // service.
        assertThrows(AuthorizationFailedException.class, () -> google(account));
    }

    @Test
    void syncCarriesLocalChangesToGoogle() throws Exception {
        Account account = newAccount();
        LocalTaskList list = new LocalTaskList("list", account.getId());
        lists().createList(list, true);
        LocalTask first = newTask(list, "first", null, null);
        newTask(list, "child", first.getId(), null);
        // "child" goes under "first" and "last" follows "first" through its prior sibling, which
        // gives "list[first, >child, last]". "My Tasks" is the list each account already has.
        LocalTask last = newTask(list, "last", null, first.getId());
        assertBothSides(account, "My Tasks[] list[first, >child, last]");

        list = lists().getListById(list.getId()); // as the main window holds them after the sync
        list.setName("renamed");
        lists().updateList(list, true);
        first = tasks().getTaskById(first.getId());
        first.setName("first renamed");
        tasks().updateTask(first, true);
        last = tasks().getTaskById(last.getId());
        last.setCompleted(true);
        tasks().updateTask(last, true);
        // Moving to no parent and no prior sibling puts "last" at the top. After "first" is
        // flagged deleted, its child becomes top level, so the expected result is "[last+, first
        // renamed-, child]".
        tasks().moveTask(last.getId(), null, null, true);
        tasks().flagTaskAsDeletedAndMoveChildren(first.getId(), true);
        assertBothSides(account, "My Tasks[] renamed[last+, first renamed-, child]");

        // Restoring clears the "-" on "first", and "child" stays at top level.
        tasks().restoreDeletedTask(first.getId(), true, true);
        assertBothSides(account, "My Tasks[] renamed[last+, first renamed, child]");

        // After the list is deleted, only "My Tasks" is left on both sides.
        lists().deleteList(list.getId(), false);
        assertBothSides(account, "My Tasks[]");
    }

    @Test
    void syncCarriesGoogleChangesToLocal() throws Exception {
        Account account = newAccount();
        IGoogleTaskService google = google(account);
        GoogleTaskList list = new GoogleTaskList("list");
        google.insertList(list);
        // The tasks are inserted as last, first, child. The expected "first" before "last" shows
        // that a new task goes above the earlier ones.
        GoogleTask last = newTask(google, list, "last");
        GoogleTask first = newTask(google, list, "first");
        GoogleTask child = newTask(google, list, "child");
        // Moves "child" under "first" with no prior sibling.
        google.moveTask(list.getId(), child.getId(), first.getId(), null);
        assertBothSides(account, "My Tasks[] list[first, >child, last]");

        list.setName("renamed");
        google.updateList(list);
        first = google.getTask(list.getId(), first.getId());
        first.setName("first renamed");
        google.updateTask(list.getId(), first);
        last = google.getTask(list.getId(), last.getId());
        last.setCompleted(true);
        google.updateTask(list.getId(), last);
        google.moveTask(list.getId(), last.getId(), null, null);
        // These Google-side steps match the local steps of syncCarriesLocalChangesToGoogle and
        // must give the same strings.
        google.deleteTaskAndMoveChildren(list.getId(), first.getId());
        assertBothSides(account, "My Tasks[] renamed[last+, first renamed-, child]");

        google.restoreDeletedTask(list.getId(), first.getId());
        assertBothSides(account, "My Tasks[] renamed[last+, first renamed, child]");

        google.deleteList(list.getId());
        assertBothSides(account, "My Tasks[]");
    }

    @Test
    void syncOfTheActiveAccountFollowsTheAccountSwitch() throws Exception {
        Account other = newAccount();
        Account account = newAccount();
        try {
            TestApp.onFx(() -> {
                // Selecting the account through the menu model makes it the active account, as the
                // assertion after it checks.
                App.instance().getMainView().getMenuSection().getPM().selectAccount(account);
                return null;
            });
            assertEquals(account.getId(), App.instance().getActiveAccountHolder().getActiveAccountId());
            // Runs the main window's sync-active-account action with a null event.
            runSynchronizer(() -> PmFactory.instance().getMainViewPm().getSyncActiveAccountAct().getAction()
                    .handle(null), null);
            assertNotNull(sf.getAccountService().getAccountById(account.getId()).getLastSynchronized());
            // Only the active account is synced, so the other account has no sync time.
            assertNull(sf.getAccountService().getAccountById(other.getId()).getLastSynchronized());
            assertTrue(App.instance().getMainView().getTaskListSection().getPM().taskListList().stream()
                    .anyMatch(l -> "My Tasks".equals(l.getName())));
        } finally {
            selectMaster();
        }
    }

    @Test
    void syncOfAllAccountsReachesEachAccount() throws Exception {
        Account one = newAccount();
        Account two = newAccount();
        // Any authorisation dialog is closed, so accounts that need consent are skipped while the
        // two new ones are synced.
        runSynchronizer(() -> sf.getSynchronizer().synchronizeAll(), null);
        assertNotNull(sf.getAccountService().getAccountById(one.getId()).getLastSynchronized());
        assertNotNull(sf.getAccountService().getAccountById(two.getId()).getLastSynchronized());
    }

    @Test
    void cancelStopsTheRunningSync() throws Exception {
        Account account = newAccount();
        for (int i = 0; i < 3; i++) {
            lists().createList(new LocalTaskList("list " + i, account.getId()), true);
        }
        // As soon as running turns true, the cancel is queued on the FX thread, so it lands after
        // the run has started.
        ChangeListener<Boolean> cancelOnStart = (o, wasRunning, running) -> {
            if (running) {
                Platform.runLater(() -> sf.getSynchronizer().cancelRunningTask());
            }
        };
        runSynchronizer(() -> {
            sf.getSynchronizer().runningProperty().addListener(cancelOnStart);
            sf.getSynchronizer().synchronizeAccount(account.getId());
        }, null);
        TestApp.onFx(() -> {
            sf.getSynchronizer().runningProperty().removeListener(cancelOnStart);
            return null;
        });
        // A cancelled run leaves no sync time, and at least one of the three lists has no Google
        // id.
        assertNull(sf.getAccountService().getAccountById(account.getId()).getLastSynchronized());
        assertTrue(lists().getListsByAccount(account.getId(), null).stream().anyMatch(l -> l.getGoogleId() == null));
    }

    @Test
    void backgroundSyncRunsAtTheSetInterval() throws Exception {
        Account account = newAccount();
        SynchronizerPref pref = sf.getPreferenceService().getPreferenes(SynchronizerPref.class);
        // An interval of 20, which the assertion below reads as minutes.
        pref.setSynchInterval(20);
        sf.getPreferenceService().savePreferences(pref);
        Synchronizer synchronizer = sf.getSynchronizer();
        try {
            long start = System.currentTimeMillis();
            // The first run happens right away, as the account's sync time shows.
            runSynchronizer(() -> synchronizer.schedule(pref.getSynchInterval(), true), null);
            assertNotNull(sf.getAccountService().getAccountById(account.getId()).getLastSynchronized());
            Field next = Synchronizer.class.getDeclaredField("scheduledTask");
            next.setAccessible(true);
            // The next run is read from the Synchronizer's private TimerTask. It must fall between
            // 20 and 21 minutes after start, i.e. from 1,200,000 up to 1,260,000 ms.
            long delay = ((TimerTask) next.get(synchronizer)).scheduledExecutionTime() - start;
            assertTrue(delay >= TimeUnit.MINUTES.toMillis(20) && delay < TimeUnit.MINUTES.toMillis(21), "" + delay);
        } finally {
            // Stops the timed runs so none happens during later tests.
            synchronizer.stopAutoSynch();
        }
    }

    @Test
    void reinitialisedAccountIsLoadedAgain() throws Exception {
        Account account = newAccount();
        IGoogleTaskService google = google(account);
        GoogleTaskList list = new GoogleTaskList("list");
        google.insertList(list);
        newTask(google, list, "task");
        try {
            TestApp.onFx(() -> {
                App.instance().getMainView().getMenuSection().getPM().selectAccount(account);
                return null;
            });
            assertBothSides(account, "My Tasks[] list[task]");
            TestApp.onFx(() -> {
                // cleanActiveAccount leaves the account with no local lists, so atLocal gives "".
                // A sync then loads the lists again from Google.
                App.instance().getMainView().getTaskListSection().getPM().cleanActiveAccount();
                return null;
            });
            assertEquals("", atLocal(account));
            runSynchronizer(() -> sf.getSynchronizer().synchronizeAccount(
                    App.instance().getActiveAccountHolder().getActiveAccountId()), null);
            assertEquals("My Tasks[] list[task]", atLocal(account));
        } finally {
            selectMaster();
        }
    }

    @Test
    void accountWhoseAuthorisationIsGoneAsksForItAgain() throws Exception {
        Account account = newAccount();
        String refreshToken = sf.getCredentialDataStore().get(account.getUser()).getRefreshToken();
        URL revoke = new URL("https://oauth2.googleapis.com/revoke?token=" + refreshToken);
        HttpURLConnection connection = (HttpURLConnection) revoke.openConnection(proxy());
        connection.setRequestMethod("POST");
        assertEquals(200, connection.getResponseCode());

        // The authorisation dialog is answered once for this user. The sync then ends with a sync
        // time and a new refresh token stored.
        runSynchronizer(() -> sf.getSynchronizer().synchronizeAccount(account.getId()), account.getUser());
        assertNotNull(sf.getAccountService().getAccountById(account.getId()).getLastSynchronized());
        assertNotEquals(refreshToken, sf.getCredentialDataStore().get(account.getUser()).getRefreshToken());
    }

    // the program's side

    /** A new account, authorised and saved as AccountEditView2 does it. */
    private static Account newAccount() throws Exception {
        // The user name gets a nanoTime suffix so each call makes a new user. It is validated,
        // authorised, saved and recorded in ACCOUNTS.
        AccountEditPm2 pm = accountEditPm();
        pm.initialize((Account) null);
        pm.userProperty().set("sync-" + System.nanoTime() + "@example.com");
        assertTrue(pm.validate());
        authorise(pm.userProperty().get());
        ACCOUNTS.add(pm.save());
        return pm.getAccount();
    }

    private static AccountEditPm2 accountEditPm() {
        AccountEditPm2 pm = new AccountEditPm2();
        pm.setAccountService(sf.getAccountService());
        return pm;
    }

    /** As AuthorizationView: the consent's redirect brings the code, authorizeUser stores the credential. */
    private static void authorise(String user) throws Exception {
        IGoogleTaskService service = sf.createGoogleTaskService();
        service.authorizeUser(user, consent(user, service.getAuthorizationUrl()));
    }

    private static LocalTask newTask(LocalTaskList list, String name, Long parentId, Long priorSiblingId) {
        // The id starts as null. Callers read task.getId() after createTask, e.g. to use it as a
        // parent.
        LocalTask task = new LocalTask(null, list.getId(), name);
        task.setParentId(parentId);
        task.setPriorSiblingId(priorSiblingId);
        tasks().createTask(task, true);
        return task;
    }

    private static void selectMaster() throws Exception {
        TestApp.onFx(() -> {
            App.instance().getMainView().getMenuSection().getPM()
                    .selectAccount(sf.getAccountService().getMasterAccount());
            return null;
        });
    }

    /**
     * Starts the Synchronizer as the program does and waits for its end. Its authorisation dialog is answered once
     * for user, other ones are cancelled (e.g. for accounts of other tests).
     */
    private static void runSynchronizer(Runnable start, String user) throws Exception {
        // Counted down when running turns false, i.e. when the run ends.
        CountDownLatch ended = new CountDownLatch(1);
        ChangeListener<Boolean> end = (o, wasRunning, running) -> {
            if (!running) {
                ended.countDown();
            }
        };
        // The listener is added before the run starts, on the same FX call, so even a short run's
        // end is not missed.
        TestApp.onFx(() -> {
            sf.getSynchronizer().runningProperty().addListener(end);
            start.run();
            return null;
        });
        // Waits up to 60 seconds, looking every 100 ms for a showing Stage titled as the
        // authorisation view.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!ended.await(100, TimeUnit.MILLISECONDS)) {
            assertTrue(System.currentTimeMillis() < deadline, "the sync has not ended");
            Stage dialog = TestApp.onFx(() -> Window.getWindows().stream().filter(Window::isShowing)
                    .filter(w -> w instanceof Stage
                            && Labels.AUTHORIZATIONVIEW_TITLE.getString().equals(((Stage) w).getTitle()))
                    .map(w -> (Stage) w).findFirst().orElse(null));
            if (dialog != null && user == null) {
                TestApp.onFx(() -> {
                    dialog.close(); // cancelled: the sync goes on without this account
                    return null;
                });
            } else if (dialog != null) {
                // the browser follows the consent's redirect to the dialog's listener
                String request = "GET /?code=" + consent(user, sf.createGoogleTaskService().getAuthorizationUrl())
                        + " HTTP/1.1\r\nHost: localhost\r\n\r\n";
                // Sends the GET to REDIRECT_PORT on the loopback address, then reads one byte to
                // wait until the listener has answered.
                try (Socket listener = new Socket(InetAddress.getLoopbackAddress(),
                        IGoogleTaskService.REDIRECT_PORT); OutputStream out = listener.getOutputStream()) {
                    out.write(request.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    listener.getInputStream().read();
                }
                // With user set to null, any later dialog in this run is closed: consent is given
                // only once.
                user = null;
            }
        }
        // Removed so this latch's listener does not stay on the Synchronizer for later runs.
        TestApp.onFx(() -> {
            sf.getSynchronizer().runningProperty().removeListener(end);
            return null;
        });
    }

    // Google's side

    private static Proxy proxy() {
        // The same host and port as the ConnectionPref set in pointTheProgramAtTheStandIn.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", GOOGLE.getProxyPort()));
    }

    /** The user's consent at the stand-in; returns what its redirect to the listener carries after "code=". */
    private static String consent(String user, String authorizationUrl) throws Exception {
        URL approve = new URL(authorizationUrl.replace("/o/oauth2/auth?", "/o/oauth2/approve?Email=" + user + "&"));
        HttpURLConnection connection = (HttpURLConnection) approve.openConnection(proxy());
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        return location.substring(location.indexOf("code=") + "code=".length());
    }

    /** The user's Google Tasks as another client sees them. */
    private static IGoogleTaskService google(Account account) throws Exception {
        // A separate service instance, made active for the account's user with its stored
        // credential.
        IGoogleTaskService google = sf.createGoogleTaskService();
        google.setActiveUser(account.getUser());
        return google;
    }

    private static GoogleTask newTask(IGoogleTaskService google, GoogleTaskList list, String name) throws Exception {
        GoogleTask task = new GoogleTask();
        task.setName(name);
        google.insertTask(list.getId(), task);
        return task;
    }

    // both sides

    /** Syncs the account; then both sides hold: list names, each with its tasks in order (">" sub, "+" done, "-" deleted). */
    private static void assertBothSides(Account account, String expected) throws Exception {
        // A direct, synchronous sync. Both sides then read as list names in sorted order, each
        // with its tasks, joined by spaces, e.g. "My Tasks[] list[first, >child, last]".
        sf.getSynchronizationService().synchronizeAccount(account.getId(), NOT_CANCELED);
        assertEquals(expected, atLocal(account));
        IGoogleTaskService google = google(account);
        TreeMap<String, String> lists = new TreeMap<>();
        for (GoogleTaskList list : google.getAllLists()) {
            lists.put(list.getName(), tasks(google.getTasksByListId(list.getId(), true)));
        }
        assertEquals(expected, lists.entrySet().stream().map(e -> e.getKey() + e.getValue())
                .collect(Collectors.joining(" ")));
    }

    private static String atLocal(Account account) {
        TreeMap<String, String> lists = new TreeMap<>();
        // The TreeMap sorts the lists by name; two lists with the same name would keep only the
        // last one read.
        for (LocalTaskList list : lists().getListsByAccount(account.getId(), false)) {
            lists.put(list.getName(), tasks(tasks().getTasksByListId(list.getId(), null)));
        }
        return lists.entrySet().stream().map(e -> e.getKey() + e.getValue()).collect(Collectors.joining(" "));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static String tasks(List<?> items) {
        // A raw Tree takes both LocalTask and GoogleTask lists. treeToItemList flattens it into
        // tree order before each item is written out.
        List<?> ordered = TreeUtils.treeToItemList(new Tree((List) items, true), true, false);
        return ordered.stream().map(t -> t instanceof LocalTask l
                ? text(l.getParentId(), l.getName(), l.isCompleted(), l.isDeleted())
                : text(((GoogleTask) t).getParentId(), ((GoogleTask) t).getName(), ((GoogleTask) t).isCompleted(),
                        ((GoogleTask) t).isDeleted()))
                .collect(Collectors.joining(", ", "[", "]"));
    }

    private static String text(Object parentId, String name, boolean completed, boolean deleted) {
        // A sub-task gets ">" before its name, and a completed, deleted task gets "+-" after it,
        // e.g. ">child" or "first+-".
        return (parentId != null ? ">" : "") + name + (completed ? "+" : "") + (deleted ? "-" : "");
    }

    private static ILocalTaskListService lists() {
        return sf.getLocalTaskListService();
    }

    private static ILocalTaskService tasks() {
        return sf.getLocalTaskService();
    }
}
