/*
 * Creates the action for one local and Google entity pair, either of which may be null. The list
 * builder drops any null result.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.taskandlist.AbstractTaskEntity;

public interface ISynchActionFactory<LOCAL_ENTITY extends AbstractTaskEntity,GOOGLE_ENTITY extends AbstractGoogleEntity, SYNC_CONTEXT> {

	public ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT> createSynchAction(LOCAL_ENTITY localEntity, GOOGLE_ENTITY googleEntity);

}
