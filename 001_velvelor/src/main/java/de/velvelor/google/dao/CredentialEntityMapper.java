/*
 * Converts between CredentialEntity objects and CREDENTIAL table rows: mapFromEntity fills
 * statement parameters by position, and mapToEntity builds a fresh entity from a row by column
 * name.
 */
package de.velvelor.google.dao;

import de.velvelor.base.entity.IEntityMapper;
import de.velvelor.google.entity.CredentialEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Table mapper of {@link CredentialEntity}.
 */
public class CredentialEntityMapper implements IEntityMapper<CredentialEntity> {

	@Override
	public void mapFromEntity(final CredentialEntity entity,
			final PreparedStatement s) throws SQLException {

		// Indexes 1 to 4 follow the column order of CredentialDao's CREATE and UPDATE statements;
		// UPDATE's fifth parameter, ID, is not set here.
		s.setString(1, entity.getUser());
		s.setString(2, entity.getAccessToken());
		s.setString(3, entity.getRefreshToken());
		IEntityMapper.setLong(s, 4, entity.getExpirationTimeMilliseconds());
	}

	@Override
	public CredentialEntity mapToEntity(final ResultSet rs) throws SQLException {
		final CredentialEntity entity = new CredentialEntity();

		// ID is read back here although mapFromEntity never writes it.
		entity.setId(IEntityMapper.getLong(rs, "ID"));
		entity.setUser(rs.getString("USER"));
		entity.setAccessToken(rs.getString("ACCESS_TOKEN"));
		entity.setRefreshToken(rs.getString("REFRESH_TOKEN"));
		entity.setExpirationTimeMilliseconds(IEntityMapper.getLong(rs,
				"EXPIRATION_TIME_MILLISECONDS"));

		return entity;
	}

}
