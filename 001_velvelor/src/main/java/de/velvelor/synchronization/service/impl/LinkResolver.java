/*
 * Indexes Google entities by their id and local entities by their stored Google id. Each side of a
 * pair can then look up its linked counterpart through a single map lookup.
 */
package de.velvelor.synchronization.service.impl;

import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XMapUtils;
import de.velvelor.google.entity.AbstractGoogleEntity;
import de.velvelor.taskandlist.AbstractTaskEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkResolver<LOCAL_ENTITY extends AbstractTaskEntity,GOOGLE_ENTITY extends AbstractGoogleEntity> {
	private final Map<String, GOOGLE_ENTITY> googleEntitiesById;
	private final Map<String, LOCAL_ENTITY> localEntitiesByGoogleId;

	public LinkResolver(List<LOCAL_ENTITY> localEntities, List<GOOGLE_ENTITY> googleEntities) {
		// A null or empty list yields an empty map, so every lookup on that side returns null.
		if (XCollectionUtils.isNotEmpty(googleEntities)) {
			googleEntitiesById = XMapUtils.indexUq(googleEntities, "id");
		} else {
			googleEntitiesById = new HashMap<String,GOOGLE_ENTITY>();
		}
		if (XCollectionUtils.isNotEmpty(localEntities)) {
			localEntitiesByGoogleId = XMapUtils.indexUq(localEntities, "googleId");
		} else {
			localEntitiesByGoogleId = new HashMap<String,LOCAL_ENTITY>();
		}
	}

	public GOOGLE_ENTITY resolveLinkedGoogleEntity(LOCAL_ENTITY localEntity) {
		assert(localEntity != null);
		// A local entity without a Google id returns null without touching the map.
		return localEntity.getGoogleId() != null ? googleEntitiesById.get(localEntity.getGoogleId()) : null;
	}

	public LOCAL_ENTITY resolveLinkedLocalEntity(GOOGLE_ENTITY googleEntity) {
		assert(googleEntity != null);
		assert(googleEntity.getId() != null);
		// Returns null when no indexed local entity carries this Google id.
		return localEntitiesByGoogleId.get(googleEntity.getId());
	}

}
