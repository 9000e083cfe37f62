/*
 * Declares per-account synchronization. The caller's callback is polled for cancellation during
 * the run and told the account id and timestamp at the end.
 */
package de.velvelor.synchronization.service;

import de.velvelor.google.exception.AuthorizationFailedException;

import java.io.IOException;
import java.util.Date;

public interface ISynchronizationService {

	interface ISynchCallback {
		boolean cancelRequested();
		void finished(Long accountId, Date synchronizationTs);
	}

	void synchronizeAccount(Long accountId, ISynchCallback synchCallback)
			throws IOException, AuthorizationFailedException;

}
