/*
 * Maps Account objects to and from ACCOUNT rows for AccountDao: mapFromEntity fills the four
 * insert and update parameters, and mapToEntity builds an Account from one result row.
 */
package de.velvelor.account.dao;

import de.velvelor.account.entity.Account;
import de.velvelor.base.entity.IEntityMapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AccountEntityMapper implements IEntityMapper<Account> {
    @Override
    public void mapFromEntity(Account entity, PreparedStatement statement) throws SQLException {
        statement.setString(1, entity.getUser());
        statement.setBoolean(2, entity.isMaster());
        statement.setTimestamp(3, IEntityMapper.toTimestamp(entity.getLastModified()));
        statement.setTimestamp(4, IEntityMapper.toTimestamp(entity.getLastSynchronized()));
    }

    @Override
    public Account mapToEntity(ResultSet rs) throws SQLException {
        Account entity = new Account();
        entity.setId(IEntityMapper.getLong(rs, "ID"));
        entity.setUser(rs.getString("USER"));
        entity.setMaster(rs.getBoolean("MASTER"));
        entity.setLastModified(IEntityMapper.fromTimestamp(rs.getTimestamp("LAST_CONTENT_CHANGE")));
        entity.setLastSynchronized(IEntityMapper.fromTimestamp(rs.getTimestamp("LAST_SYNCHRONIZED")));
        return entity;
    }
}
