/*
 * Wraps the Google Tasks API for one active user at a time: OAuth credentials are stored per user
 * in the given data store, and a Tasks client is built once a user is authorized or activated. One
 * of authorizeUser, setActiveUser or a successful authenticate must run first, because every list
 * and task method calls through the api field, which stays null until then. List and task reads
 * page through results and map them to local entities. Writes copy the server's id and updated
 * timestamp back onto the passed entity. Every HTTP request, including token requests, raises a
 * counter that callers can read and reset.
 */
package de.velvelor.google.service.impl;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.apache.ApacheHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.store.DataStore;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.exception.AuthorizationFailedException;
import de.velvelor.google.exception.SecondFactorChallengeTypeNotSupportedException;
import de.velvelor.google.exception.SecondFactorRequiredException;
import de.velvelor.google.service.IGoogleTaskApiExposer;
import de.velvelor.google.service.IGoogleTaskService;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Google Task API access for one active user. The OAuth credentials are kept
 * in the given credential data store by user.
 */
public class GoogleTaskService implements IGoogleTaskService, IGoogleTaskApiExposer {

    private static final Log LOG = LogFactory.getLog(GoogleTaskService.class);

    // The real client id, client secret and application name registered in the
    // Google API console are not part of the source.
    private static final String CLIENT_ID = "CLIENT_ID";
    private static final String CLIENT_SECRET = "CLIENT_SECRET";
    private static final String APPLICATION_NAME = "APPLICATION_NAME";

    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    /**
     * Page size for every list call; the paging loops keep requesting until no next page token
     * comes back.
     */
    private static final long MAX_RESULTS = 100L;

    private final GoogleTaskAuthenticator authenticator;
    private final GoogleAuthorizationCodeFlow flow;
    /**
     * Shared by the authorization flow and every Tasks client, so all requests go through the one
     * given Apache client.
     */
    private final HttpTransport transport;

    /**
     * Null until a user is authorized or activated; the task and list methods throw
     * NullPointerException before that.
     */
    private Tasks api;
    /**
     * Raised by the initializers from counting(), for token requests and API requests alike.
     */
    private long requestCounter;

    /* legacy authentication state */
    private String user;
    /**
     * Set only when the first authentication step asks for a second factor; authenticate2ndFactor
     * depends on it.
     */
    private Map<String, String> secondFactorForm;

    public GoogleTaskService(final DataStore<StoredCredential> ds, final DefaultHttpClient serviceHttpClient,
            final GoogleTaskAuthenticator authenticator) {
        // These asserts run only when assertions are enabled; otherwise a null surfaces later as a
        // NullPointerException.
        assert ds != null;
        assert serviceHttpClient != null;
        assert authenticator != null;

        this.authenticator = authenticator;
        transport = new ApacheHttpTransport(serviceHttpClient);
        // Offline access asks Google for a refresh token, and the forced approval prompt makes
        // Google issue one again on each authorization; setActiveUser needs that token.
        flow = new GoogleAuthorizationCodeFlow.Builder(transport, JSON_FACTORY, CLIENT_ID, CLIENT_SECRET,
                Collections.singleton(TasksScopes.TASKS))
                .setCredentialDataStore(ds)
                .setAccessType("offline")
                .setApprovalPrompt("force")
                .setRequestInitializer(counting(null))
                .build();
    }

    /* USER AUTHORIZATION */

    @Override
    public String getAuthorizationUrl() {
        // The same REDIRECT_URI is sent with the token request in authorizeUser, since OAuth
        // rejects a code exchange whose redirect URI differs.
        return flow.newAuthorizationUrl().setRedirectUri(REDIRECT_URI).build();
    }

    @Override
    public void authorizeUser(final String user, final String authorizationCode) throws IOException {
        // the code may come URL-encoded and with the rest of the redirect's query string
        String code = authorizationCode;
        // For example "a%2Fb&scope=x" is cut to "a%2Fb" and decoded to "a/b".
        final int end = code.indexOf('&');
        if (end >= 0) {
            code = code.substring(0, end);
        }
        code = URLDecoder.decode(code, StandardCharsets.UTF_8);

        final TokenResponse response = flow.newTokenRequest(code).setRedirectUri(REDIRECT_URI).execute();
        // Stores the credential under the user key, which lets setActiveUser load it later, and
        // makes this user the active one.
        api = createApi(flow.createAndStoreCredential(response, user));
        LOG.info("authorized user '" + user + "'");
    }

    @Override
    public void setActiveUser(final String user) throws IOException, AuthorizationFailedException {
        final Credential credential = flow.loadCredential(user);
        // Without a refresh token the access token could not be renewed, so the user counts as
        // unauthorized.
        if (credential == null || credential.getRefreshToken() == null) {
            throw new AuthorizationFailedException("No credential for user '" + user + "'");
        }
        try {
            credential.refreshToken(); // refused (4xx) when the user has withdrawn the access
        } catch (final TokenResponseException e) {
            // Only refused token responses become AuthorizationFailedException; other I/O failures
            // propagate as IOException.
            throw new AuthorizationFailedException("Authorization of user '" + user + "' is gone: " + e.getMessage());
        }
        api = createApi(credential);
    }

    @Override
    public boolean authenticate(final String user, final String password, final boolean remember)
            throws IOException, SecondFactorRequiredException, SecondFactorChallengeTypeNotSupportedException {
        // The user is kept for authorizeAuthenticatedUser, and the old form is cleared so a stale
        // one is never reused.
        this.user = user;
        secondFactorForm = null;
        try {
            if (!authenticator.authenticate(user, password)) {
                // A rejected password returns false and leaves api unchanged.
                return false;
            }
        } catch (final SecondFactorRequiredException e) {
            secondFactorForm = e.getSecondFactorForm();
            throw e;
        }
        return authorizeAuthenticatedUser();
    }

    @Override
    public boolean authenticate2ndFactor(final String secondFactor) throws IOException {
        // Precondition: authenticate must have thrown SecondFactorRequiredException first.
        assert secondFactorForm != null;

        return authenticator.authenticate2ndFactor(secondFactorForm, secondFactor) && authorizeAuthenticatedUser();
    }

    @Override
    public Tasks getGoogleApi() {
        return api;
    }

    @Override
    public long getRequestCounter() {
        return requestCounter;
    }

    @Override
    public void resetRequestCounter() {
        requestCounter = 0;
    }

    /* TASK LISTS */

    @Override
    public List<GoogleTaskList> getAllLists() throws IOException {
        // Fetching the default alias gives its real id, which is what the listed items carry, so
        // the two ids can be compared.
        final String defaultListId = api.tasklists().get(DEFAULT_LIST_ID).execute().getId();

        final List<GoogleTaskList> result = new ArrayList<>();
        String pageToken = null;
        do {
            final var page = api.tasklists().list().setMaxResults(MAX_RESULTS).setPageToken(pageToken).execute();
            // A page without items has null rather than an empty list.
            if (page.getItems() != null) {
                for (final TaskList list : page.getItems()) {
                    final GoogleTaskList googleList = createGoogleTaskList(list);
                    googleList.setDefaultList(list.getId().equals(defaultListId));
                    result.add(googleList);
                }
            }
            pageToken = page.getNextPageToken();
        } while (pageToken != null);

        return result;
    }

    @Override
    public GoogleTaskList getList(final String listId) throws IOException {
        return createGoogleTaskList(api.tasklists().get(listId).execute());
    }

    @Override
    public void insertList(final GoogleTaskList list) throws IOException {
        final TaskList inserted = api.tasklists().insert(new TaskList().setTitle(list.getName())).execute();
        list.setId(inserted.getId());
        list.setLastModified(toMillis(inserted.getUpdated()));
    }

    @Override
    public void updateList(final GoogleTaskList list) throws IOException {
        final TaskList update = new TaskList().setId(list.getId()).setTitle(list.getName());
        list.setLastModified(toMillis(api.tasklists().update(list.getId(), update).execute().getUpdated()));
    }

    @Override
    public void deleteList(final String listId) throws IOException {
        api.tasklists().delete(listId).execute();
    }

    /* TASKS */

    @Override
    public List<GoogleTask> getTasksByListId(final String listId, final boolean includeHiddenAndCompleted)
            throws IOException {
        final List<GoogleTask> result = new ArrayList<>();
        String pageToken = null;
        do {
            // Deleted tasks are always requested, while hidden and completed tasks follow the
            // flag.
            final var page = api.tasks().list(listId)
                    .setShowCompleted(includeHiddenAndCompleted)
                    .setShowHidden(includeHiddenAndCompleted)
                    .setShowDeleted(true)
                    .setMaxResults(MAX_RESULTS)
                    .setPageToken(pageToken)
                    .execute();
            final List<GoogleTask> tasks = TaskTransformer.createGoogleTasks(page, listId);
            // The transformer may return null for a page, which is skipped.
            if (tasks != null) {
                result.addAll(tasks);
            }
            pageToken = page.getNextPageToken();
        } while (pageToken != null);

        return result;
    }

    @Override
    public GoogleTask getTask(final String listId, final String taskId) throws IOException {
        return TaskTransformer.createGoogleTask(api.tasks().get(listId, taskId).execute(), listId);
    }

    /** Inserts the task at the top level; the caller moves it to its place afterwards. */
    @Override
    public void insertTask(final String listId, final GoogleTask task) throws IOException {
        final Task apiTask = TaskTransformer.createApiTask(task);
        // Parent and position are cleared so the insert lands at the top level; the local entity
        // is then reset to match the server.
        apiTask.setParent(null);
        apiTask.setPosition(null);

        final Task inserted = api.tasks().insert(listId, apiTask).execute();
        task.setId(inserted.getId());
        task.setLastModified(toMillis(inserted.getUpdated()));
        task.setPosition(inserted.getPosition());
        task.setParentId(null);
        task.setPriorSiblingId(null);
    }

    @Override
    public void updateTask(final String listId, final GoogleTask task) throws IOException {
        final Task apiTask = TaskTransformer.createApiTask(task);
        // The server's updated timestamp replaces the local lastModified.
        task.setLastModified(toMillis(api.tasks().update(listId, task.getId(), apiTask).execute().getUpdated()));
    }

    @Override
    public GoogleTask moveTask(final String listId, final String taskId, final String parentId,
            final String priorSiblingId) throws IOException {
        // A null parent moves the task to the top level, and a null previous id makes it the first
        // among its siblings.
        final Task moved = api.tasks().move(listId, taskId).setParent(parentId).setPrevious(priorSiblingId).execute();
        return TaskTransformer.createGoogleTask(moved, listId);
    }

    @Override
    public void deleteTask(final String listId, final String taskId) throws IOException {
        api.tasks().delete(listId, taskId).execute();
    }

    /** Moves the not deleted children in their order behind the task (as the local service does), then deletes it. */
    @Override
    public List<GoogleTask> deleteTaskAndMoveChildren(final String listId, final String taskId) throws IOException {
        String parentId = null;
        final List<GoogleTask> children = new ArrayList<>();
        // Hidden and completed tasks are included so their children are moved as well. If taskId
        // is absent, parentId stays null and the children go to the top level.
        for (final GoogleTask task : getTasksByListId(listId, true)) {
            if (taskId.equals(task.getId())) {
                parentId = task.getParentId();
            } else if (taskId.equals(task.getParentId()) && !task.isDeleted()) {
                children.add(task);
            }
        }
        // Sorting by position keeps the children's order. For example, children C1 and C2 of task
        // T under parent P become P's children right after T, C1 then C2, and then T is deleted.
        children.sort(GoogleTask.POSITION_COMPARATOR);

        final List<GoogleTask> moved = new ArrayList<>();
        String priorSiblingId = taskId;
        for (final GoogleTask child : children) {
            moved.add(moveTask(listId, child.getId(), parentId, priorSiblingId));
            priorSiblingId = child.getId();
        }

        // The delete comes last, because the first move names taskId as the previous sibling, so
        // it must still exist.
        deleteTask(listId, taskId);
        return moved;
    }

    @Override
    public GoogleTask restoreDeletedTask(final String listId, final String taskId) throws IOException {
        // Fetching first sends back the task's current fields, with only the deleted flag changed;
        // updateTask also refreshes lastModified.
        final GoogleTask task = getTask(listId, taskId);
        task.setDeleted(false);
        updateTask(listId, task);
        return task;
    }

    /* HELPERS */

    private boolean authorizeAuthenticatedUser() throws IOException {
        // The authenticator obtains an authorization code for the URL using the session it
        // authenticated. The result is always true, and failures arrive as exceptions.
        authorizeUser(user, authenticator.getAuthorizationCode(getAuthorizationUrl()));
        return true;
    }

    /** Counts every request to the Google servers (API and token requests). */
    private HttpRequestInitializer counting(final HttpRequestInitializer next) {
        // The counter is raised before the wrapped initializer runs, so a request that fails
        // during initialization is still counted.
        return request -> {
            requestCounter++;
            if (next != null) {
                next.initialize(request);
            }
        };
    }

    private Tasks createApi(final Credential credential) {
        // Wrapping the credential means each API request is counted and then gets the credential's
        // authorization.
        return new Tasks.Builder(transport, JSON_FACTORY, counting(credential))
                .setApplicationName(APPLICATION_NAME)
                .build();
    }

    private static GoogleTaskList createGoogleTaskList(final TaskList list) {
        final GoogleTaskList googleList = new GoogleTaskList(list.getTitle());
        googleList.setId(list.getId());
        googleList.setLastModified(toMillis(list.getUpdated()));
        // Set explicitly so getDeleted returns false rather than null.
        googleList.setDeleted(false);
        return googleList;
    }

    private static Long toMillis(final DateTime dateTime) {
        // DateTime.getValue is epoch milliseconds, and an absent updated time stays null.
        return dateTime != null ? dateTime.getValue() : null;
    }

}
