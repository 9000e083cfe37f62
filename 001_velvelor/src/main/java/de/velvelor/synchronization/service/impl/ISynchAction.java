/*
 * Contract for one synchronization step over a local and Google entity pair. apply returns true
 * when the step is done and false when the executor should retry it. A hook is called when retries
 * are exhausted.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.io.IOException;

public interface ISynchAction<LOCAL_ENTITY extends AbstractTaskEntity,GOOGLE_ENTITY extends AbstractGoogleEntity, SYNC_CONTEXT> {

	public boolean apply(SYNC_CONTEXT synchContext) throws IOException;
	public void reachedMaximumNumbersOfRetries();
	public GOOGLE_ENTITY getGoogleEntity();
	public LOCAL_ENTITY getLocalEntity();
	public boolean isDeleteAction();
}
