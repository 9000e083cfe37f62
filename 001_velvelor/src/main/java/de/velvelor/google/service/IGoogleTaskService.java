package de.velvelor.google.service;

import de.velvelor.google.entity.GoogleTask;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.exception.AuthorizationFailedException;
import de.velvelor.google.exception.SecondFactorChallengeTypeNotSupportedException;
import de.velvelor.google.exception.SecondFactorRequiredException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * This is the Google Task application service interface.
 * 
 * This service provides methods to interact with the user's Google Tasks by
 * fetching, inserting, updating, deleting task lists or tasks.
 * 
 * Keep in mind that this service only caches user credentials, requests, etc.
 * but no application state. This application doesn't save the user's tasks and
 * tasklists somewhere. If needed it establishes another connection to the users
 * Google Tasks space by using the user's credentials of a previous login.
 * 
 * Impl Note: The user needed for google authentication is automatically set
 * with authorizeUser() functionality.
 */
public interface IGoogleTaskService {

    public static final String DEFAULT_LIST_ID = "@default";

    /** In case the service supports several authentication methods / flows
     ** please be aware about that the local services is used for the redirect
     ** URI to intercept.
     * 
     * Impl Note:
     * The local service must be http://localhost:confProperty (or any port on
     ** localhost!) as configured in the Google API console.
     * 
     * Otherwise:
     * com.google.api.client.auth.oauth2.TokenResponseException 400 Bad Request
     */
    public static final int REDIRECT_PORT = 64875;
    public static final String REDIRECT_URI = "http://localhost:" + REDIRECT_PORT;

    /* USER AUTHORIZATION FUNCTIONALITY */

    /**
     * Save authorized user credentials.
     * @throws IOException
     **/
    public void authorizeUser(final String user, final String authorizationCode) throws IOException;

    /**
     * Get the created authorization url.
     * @return
     */
    public String getAuthorizationUrl();

    /* GENERAL */

    /**
     * Restore a deleted Task which is normaly not visible. Node that the user
     * may delete a completed task which is also stored under deleted (with hidden flag).
     * @param listId
     * @param taskId
     * @return
     * @throws IOException
     */
    GoogleTask restoreDeletedTask(final String listId, final String taskId) throws IOException;

    /**
     * Set the given user as default / active user for authenticated
     * communication with the task api
     * 
     * @param user
     * @throws IOException
     * @throws AuthorizationFailedException
     */
    public void setActiveUser(final String user) throws IOException,
            AuthorizationFailedException;

    /* AUTHENTICATION AND DEFAULT USER SELECTION FUNCTIONALITY */

    /**
     * Authenticate the given user by loading its credentials and set login
     * status.
     * 
     * This method sets the active user as needed for API calls.
     * 
     * 
     * @param user
     * @return boolean
     * 
     * @throws IOException
     * @throws SecondFactorRequiredException
     * @throws SecondFactorChallengeTypeNotSupportedException
     */
    public boolean authenticate(final String user, final String password, final boolean remember) throws IOException,
            UnknownHostException, SecondFactorRequiredException, SecondFactorChallengeTypeNotSupportedException;

    /**
     * Complete the authentication by setting the second factor.
     * 
     * Note that the user must be already authenticated to the Google login
     * page by calling <code>authenticate()</code>. This
     * function simply provides to continue of the Google authentication with a
     * second factor (Pin validation).
     * 
     * 
     * @param secondFactor the pin of the second factor.
     * @return boolean
     * @throws IOException
     */
    public boolean authenticate2ndFactor(final String secondFactor) throws IOException;

    /**
     * Delete the TaskList with the given ID.
     * 
     * @param listId
     * @throws IOException
     */
    public void deleteList(final String listId) throws IOException;

    /* TASK FUNCTIONALITY */

    /**
     * Delete the Task with the given id.
     * 
     * 
     * @param listId
     * @throws IOException
     */
    public void deleteTask(final String listId, final String taskId) throws IOException;
    
    /** Delete the task with the given ID and move its sub tasks up to the
     * position of the deleted parent task.
     * 
     * @param listId
     * @param taskId
     * @throws IOException
     */
    List<GoogleTask> deleteTaskAndMoveChildren(final String listId, final String taskId) throws IOException;

    /* TASK LIST FUNCTIONALITY */

    /**
     * returns the GoogleTaskLists supported by the Google Task API.
     * 
     * @return
     * @throws IOException
     */
    public List<GoogleTaskList> getAllLists() throws IOException;

    /**
     * Get the GoogleTaskList which has the specified ID.
     * 
     * @param listId
     * @return
     * @throws IOException
     */
    public GoogleTaskList getList(final String listId) throws IOException;

    /** Get the number of executed request to the Google servers. This number
     ** is reset on a startup of the application (e.g. GUI) or by calling
     ** resetRequestCounter().
     * @return
     */
    public long getRequestCounter();

    /**
     * Get the Google Task with the specified id.
     * 
     * @param taskId
     * @return
     * @throws IOException
     */
    public GoogleTask getTask(final String listId, final String taskId) throws IOException;

    /**
     * returns all tasks of specified list
     * 
     * @param listId GoogleTaskList id
     * @param includeHiddenAndCompleted - determines if completed and hidden
     *        tasks should be returned as well
     * @return
     * @throws IOException
     */
    public List<GoogleTask> getTasksByListId(final String listId, final boolean includeHiddenAndCompleted) throws IOException;

    /**
     * Inserts a new TaskList on the Google servers.
     * 
     * @param list
     * @throws IOException
     */
    public void insertList(final GoogleTaskList list) throws IOException;

    /**
     * Inserts a new task on the Google servers.
     * 
     * By default, tasks are inserted without parent or predecessor sibling!
     * 
     * @param listId
     * @param task
     * @throws IOException
     */
    public void insertTask(final String listId, final GoogleTask task) throws IOException;

    /**
     * Move a Google Task with the given ID to the given parent ID under which
     * the Task is inserted as a child after the given prior sibling. 
     * 
     * @param taskId
     * @param parentId
     * @throws IOException 
     */
    public GoogleTask moveTask(final String listId, final String taskId, final String parentId, final String priorSiblingId) throws IOException;

    /**
     * Lets a caller count the requests of a single operation by resetting the counter before it
     * and reading getRequestCounter after it.
     */
    public void resetRequestCounter();

    /**
     * Counterpart of insertList for a list that already exists on the servers.
     */
    public void updateList(final GoogleTaskList list) throws IOException;

    /**
     * Counterpart of insertTask for a task that already exists in the given list.
     */
    public void updateTask(final String listId, final GoogleTask task) throws IOException;

}
