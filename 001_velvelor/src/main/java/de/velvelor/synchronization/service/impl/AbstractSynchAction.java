/*
 * Base for synchronization actions that holds the local and Google entity pair an action works on
 * and writes to the shared synchronization log. Subclasses supply apply and isDeleteAction.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.taskandlist.AbstractTaskEntity;

import org.apache.commons.logging.Log;

public abstract class AbstractSynchAction<LOCAL_ENTITY extends AbstractTaskEntity,GOOGLE_ENTITY extends AbstractGoogleEntity, SYNC_CONTEXT>
implements ISynchAction<LOCAL_ENTITY, GOOGLE_ENTITY, SYNC_CONTEXT> {
	protected final static Log SLOG = SynchLogger.LOG;

	protected LOCAL_ENTITY localEntity;
	protected GOOGLE_ENTITY googleEntity;

	public AbstractSynchAction(LOCAL_ENTITY localEntity, GOOGLE_ENTITY googleEntity) {
		this.localEntity = localEntity;
		this.googleEntity = googleEntity;
	}

	@Override
	public GOOGLE_ENTITY getGoogleEntity() {
		return googleEntity;
	}

	@Override
	public LOCAL_ENTITY getLocalEntity() {
		return localEntity;
	}

	/**
	 * Default for the hook the executor calls once retries run out. Subclasses may override it.
	 */
	@Override
	public void reachedMaximumNumbersOfRetries() {
		// do nothing
	}

	/**
	 * Produces the class's simple name followed by both entities, for example "SomeAction
	 * [localEntity=..., googleEntity=...]". The executor puts this text into its exception message
	 * when an action fails.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName()).append(" [");
		builder.append("localEntity=");
		builder.append(localEntity);
		builder.append(", googleEntity=");
		builder.append(googleEntity);
		builder.append("]");
		return builder.toString();
	}

}
