/*
 * Runs lists of synchronization actions against a shared context and checks the caller's cancel
 * flag after each apply. executeOnceAssertAllCompleting needs every action to succeed in its
 * single pass. executeUntilAllCompleted repeats passes over the actions that returned false, up to
 * a fixed run limit, and returns whatever is still unfinished.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.synchronization.service.ISynchronizationService;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class SynchActionExecutor<LOCAL_ENTITY extends AbstractTaskEntity,GOOGLE_ENTITY extends AbstractGoogleEntity, SYNC_CONTEXT> {
	public static final Log SLOG = SynchLogger.LOG;

	/**
	 * Limits the number of passes in executeUntilAllCompleted. The first pass counts toward the
	 * limit, so any one action is applied at most 30 times.
	 */
	private static final long MAX_RUNS = 30;
	private final ISynchronizationService.ISynchCallback synchCallback;

	public SynchActionExecutor(ISynchronizationService.ISynchCallback synchCallback) {
		this.synchCallback = synchCallback;
	}

	public void executeOnceAssertAllCompleting(List<ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT>> actions, SYNC_CONTEXT ctx) throws CanceledByUserException, IOException {
		assert(actions != null);
		XCollectionUtils.prettyInfo(SLOG, actions);
		for (ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT> a : actions) {
			// A false result is fatal in this mode: the RuntimeException aborts the loop, so the
			// remaining actions in the list never run.
			if (!a.apply(ctx)) {
				throw new RuntimeException("Unable to execute action '" + a + "'");
			}
			// Cancellation is checked only between actions, so a running apply is never
			// interrupted. A null callback means cancellation is never checked.
			if (synchCallback != null && synchCallback.cancelRequested()) {
				throw new CanceledByUserException();
			}
		}
	}

	public List<ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT>> executeUntilAllCompleted(List<ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT>> actions, SYNC_CONTEXT ctx) throws CanceledByUserException, IOException {
		assert(actions != null);
		XCollectionUtils.prettyInfo(SLOG, actions);
		List<ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT>> unfinished;
		long cnt = 1;
		do {
			SLOG.info("execute " + cnt + ". run");
			unfinished = new ArrayList<ISynchAction<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT>>();
			for (ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT> a : actions) {
				if(!a.apply(ctx)) {
					unfinished.add(a);
				}
				if (synchCallback != null && synchCallback.cancelRequested()) {
					throw new CanceledByUserException();
				}
			}
			SLOG.info(unfinished.size() + " unfinished tasks after " + cnt + ". run");
			cnt++;
			// The next pass reruns only the actions that failed in this pass. An action that
			// depends on others finishing first therefore gets another chance.
			actions = unfinished;
		} while ((cnt <= MAX_RUNS) && XCollectionUtils.isNotEmpty(unfinished));
		if (XCollectionUtils.isNotEmpty(unfinished)) {
			SLOG.error("There are still unfinnished actions but we reached the maximum number of  '" + MAX_RUNS + "' runs.");
			SLOG.info("List of unfinished actions after the last run:");
			XCollectionUtils.prettyInfo(SLOG, unfinished);
			// Each action still unfinished gets the retries-exhausted hook once before the list is
			// returned to the caller.
			unfinished.stream().forEach(a -> a.reachedMaximumNumbersOfRetries());
		}
		return unfinished;
	}

	/**
	 * Checked exception that both execute methods throw as soon as the callback reports a cancel
	 * request.
	 */
	public static class CanceledByUserException extends Exception {

	}
}
