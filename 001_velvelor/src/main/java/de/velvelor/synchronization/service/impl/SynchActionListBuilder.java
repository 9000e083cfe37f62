/*
 * Builds the action list. Each local entity is paired with its linked Google entity through the
 * link resolver. Actions are then added for Google entities that no local entity claimed. The
 * factory decides what to do for each pair, and a null action is skipped, so the result can be
 * shorter than the number of entities.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.util.ArrayList;
import java.util.List;

public class SynchActionListBuilder<LOCAL_ENTITY extends AbstractTaskEntity,GOOGLE_ENTITY extends AbstractGoogleEntity, SYNC_CONTEXT> {
	private final ISynchActionFactory<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT> synchActionFactory;
	private final LinkResolver<LOCAL_ENTITY, GOOGLE_ENTITY> linkResolver;

	public SynchActionListBuilder(LinkResolver<LOCAL_ENTITY, GOOGLE_ENTITY> linkResolver, ISynchActionFactory<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT> synchActionFactory) {
		assert (linkResolver != null);
		assert (synchActionFactory != null);
		this.linkResolver = linkResolver;
		this.synchActionFactory = synchActionFactory;
	}

	public List<ISynchAction<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT>> createActionList(List<LOCAL_ENTITY> localEntities, List<GOOGLE_ENTITY> googleEntities) {
		List<ISynchAction<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT>> result = new ArrayList<ISynchAction<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT>>();
		// Starts as a copy of every Google entity and loses each one claimed by a local entity,
		// leaving the Google-only entities.
		List<GOOGLE_ENTITY> leftOvers = new ArrayList<GOOGLE_ENTITY>();
		if (XCollectionUtils.isNotEmpty(googleEntities)) {
			leftOvers.addAll(googleEntities);
		}
		if (XCollectionUtils.isNotEmpty(localEntities)) {
			for (LOCAL_ENTITY l : localEntities) {
				GOOGLE_ENTITY g = linkResolver.resolveLinkedGoogleEntity(l);
				if (g != null) {
					// Example: with Google entities A and B and one local entity linked to A,
					// leftOvers ends as [B]. A local entity with no link still reaches the
					// factory, paired with null.
					leftOvers.remove(g);
				}
				ISynchAction<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT> action = synchActionFactory.createSynchAction(l, g);
				if (action != null) {
					result.add(action);
				}
			}
		}
		if (XCollectionUtils.isNotEmpty(leftOvers)) {
			for (GOOGLE_ENTITY g : leftOvers) {
				// For a leftover whose id no indexed local entity carries, this returns null, so
				// the factory receives a Google-only pair.
				LOCAL_ENTITY l = linkResolver.resolveLinkedLocalEntity(g);
				ISynchAction<LOCAL_ENTITY,GOOGLE_ENTITY,SYNC_CONTEXT> action = synchActionFactory.createSynchAction(l, g);
				if (action != null) {
					result.add(action);
				}
			}
		}
		return result;
	}
}
