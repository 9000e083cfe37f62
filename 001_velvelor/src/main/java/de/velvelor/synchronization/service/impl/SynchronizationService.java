/*
 * Synchronizes one account. It points the Google service at the account's user, synchronizes the
 * task lists, then synchronizes the tasks of each list whose action is not a delete. Unless the
 * user cancelled, it stores the run's start time as the account's last synchronization. The method
 * is synchronized, so calls on one instance run one after another.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.account.entity.Account;
import de.velvelor.account.service.IAccountService;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.google.entity.GoogleTaskList;
import de.velvelor.google.exception.AuthorizationFailedException;
import de.velvelor.google.service.IGoogleTaskService;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.synchronization.service.impl.list.TaskListSynchronizer;
import de.velvelor.synchronization.service.impl.task.TaskSynchronizer;
import de.velvelor.task.service.ILocalTaskService;
import de.velvelor.tasklist.entity.LocalTaskList;
import de.velvelor.tasklist.service.ILocalTaskListService;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;

public class SynchronizationService	implements ISynchronizationService {
	private final static Log SLOG = SynchLogger.LOG;

	private final IAccountService accountService;
	private final IGoogleTaskService googleTaskService;
	private final TaskListSynchronizer taskListSynchronizer;
	private final TaskSynchronizer taskSynchronizer;

	public SynchronizationService(ILocalTaskService localTaskService, ILocalTaskListService localTaskListService,
	                              IGoogleTaskService googleTaskService, IAccountService accountService,
	                              INotificationManager notificationManager) {
		assert (localTaskService != null);
		assert (localTaskListService != null);
		assert (googleTaskService != null);
		assert (accountService != null);
		assert (notificationManager != null);

		this.googleTaskService = googleTaskService;
		this.accountService = accountService;
		// Both synchronizers are created once here, share the Google service and notification
		// manager, and are reused for every account run.
		this.taskListSynchronizer = new TaskListSynchronizer(localTaskListService, googleTaskService,
		                                                     notificationManager);
		this.taskSynchronizer = new TaskSynchronizer(googleTaskService, localTaskService,
		                                             notificationManager);
	}

	@Override
	public synchronized void synchronizeAccount(Long accountId, ISynchCallback synchCallback)
	throws IOException, AuthorizationFailedException {
		assert (synchCallback != null);
		assert (accountId != null);

		Account account = accountService.getAccountById(accountId);
		// Set before any synchronizer runs, so their Google calls are made for this account's
		// user.
		googleTaskService.setActiveUser(account.getUser());

		SLOG.info(" ********************************************************************");
		SLOG.info("   Start synchronization for account '" + account.getUser());
		SLOG.info(" ********************************************************************");

		// Taken before any work starts. The same value is stored on the account and passed to
		// finished.
		Date synchDate = new Date();

		// Reset per run so that the count logged at the end covers only this account's
		// synchronization.
		googleTaskService.resetRequestCounter();


		List<ISynchAction<LocalTaskList, GoogleTaskList, TaskListSynchronizer.SynchContext>> listSyncActions
		= this.taskListSynchronizer.synchronizeTaskLists(accountId, synchCallback);
		if (XCollectionUtils.isNotEmpty(listSyncActions)) {
			Iterator<ISynchAction<LocalTaskList, GoogleTaskList, TaskListSynchronizer.SynchContext>> i =
			    listSyncActions.iterator();
			// Cancellation is checked before each list, so a cancel request skips all remaining
			// lists.
			while (i.hasNext() && !synchCallback.cancelRequested()) {
				ISynchAction<LocalTaskList, GoogleTaskList, TaskListSynchronizer.SynchContext> listSyncAction = i.next();
				// Lists whose action deletes them are skipped. For every other list, the local
				// list id and the Google list id are paired for task synchronization.
				if (!listSyncAction.isDeleteAction()) {
					SLOG.info(" -----------------------------------------------------------");
					SLOG.info("   Synchronize Task List '" + listSyncAction.getLocalEntity().getName() + "'");
					SLOG.info(" -----------------------------------------------------------");
					taskSynchronizer.synchronizeTasks(listSyncAction.getLocalEntity().getId(),
					                                  listSyncAction.getGoogleEntity().getId(),
					                                  synchCallback);
				}
			}
		}
		// A cancelled run leaves the account's last-synchronized time unchanged.
		if (!synchCallback.cancelRequested()) {
			account.setLastSynchronized(synchDate);
			accountService.update(account);
		}
		// Called on both the completed and the cancelled path, but not when an exception escapes
		// earlier in the method.
		synchCallback.finished(accountId, synchDate);
		SLOG.info("#Requests to Google server: " + googleTaskService.getRequestCounter());
	}
}
