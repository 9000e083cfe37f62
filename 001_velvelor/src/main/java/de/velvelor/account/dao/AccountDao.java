/*
 * Data access for ACCOUNT rows. AccountDao supplies the SQL text and a few extra queries, while
 * the inherited AbstractDao runs the statements and AccountEntityMapper converts between rows and
 * Account objects. Both directions depend on column order, so the SQL here and the mapper's
 * parameter indices must change together.
 */
package de.velvelor.account.dao;

import de.velvelor.account.entity.Account;
import de.velvelor.base.dao.AbstractDao;
import de.velvelor.base.dao.DaoUtils;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.entity.IEntityMapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AccountDao extends AbstractDao<Account> {
    /**
     * Parameter order USER, MASTER, LAST_CONTENT_CHANGE, LAST_SYNCHRONIZED must match the indices
     * 1 to 4 that AccountEntityMapper.mapFromEntity sets. UPDATE uses the same four, and its fifth
     * placeholder selects the row by ID.
     */
    private static final String CREATE = "INSERT INTO ACCOUNT (USER, MASTER, LAST_CONTENT_CHANGE, LAST_SYNCHRONIZED) VALUES (?,?,?,?)";
    private static final String UPDATE = "UPDATE ACCOUNT SET USER=?, MASTER=?, LAST_CONTENT_CHANGE=?, LAST_SYNCHRONIZED=? WHERE ID = ?";
    private static final String DELETE = "DELETE FROM ACCOUNT WHERE ID = ?";

    // Queries
    private static final String FIND_ACCOUNT_IDS = "SELECT ID FROM ACCOUNT";
    private static final String FIND_ALL = "SELECT * FROM ACCOUNT";
    private static final String GET_BY_ID = "SELECT * FROM ACCOUNT WHERE ID = ?";
    /**
     * Compares against the lowercased column, and getByUser lowercases the argument too, so
     * 'MyName' finds a stored 'myname' or 'MYNAME'.
     */
    private static final String GET_BY_USER = "SELECT * FROM ACCOUNT WHERE lower(USER) = ?";
    private static final String GET_MASTER_ACCOUNT = "SELECT * FROM ACCOUNT WHERE MASTER = true";

    public AccountDao(DbConnectionHolder jdbcConnetionManager,
            IEntityMapper<Account> entityMapper) {
        super(jdbcConnetionManager, entityMapper);
    }

    public List<Long> findAccountIds() {
        // Reads only the ID column, so no Account objects are built. An empty table gives an empty
        // list, and any SQLException is rethrown unchecked through DaoUtils.
        try (PreparedStatement statement = connection().prepareStatement(FIND_ACCOUNT_IDS)) {
            List<Long> result = new ArrayList<>();
            ResultSet rs = statement.executeQuery();
            while (rs.next()) {
                result.add(IEntityMapper.getLong(rs, "ID"));
            }
            return result;
        } catch (SQLException e) {
            throw DaoUtils.sqlToRuntimeException(e);
        }
    }

    public List<Account> findAll() {
        return find(FIND_ALL);
    }

    public Account getByUser(String user) {
        // The assert only fires when assertions are enabled; otherwise a null user fails at
        // toLowerCase with a NullPointerException.
        assert user != null;
        return get(GET_BY_USER, user.toLowerCase());
    }

    public Account getMasterAccount() {
        return get(GET_MASTER_ACCOUNT);
    }

    @Override
    protected String createStmt() {
        return CREATE;
    }

    @Override
    protected String deleteStmt() {
        return DELETE;
    }

    @Override
    protected String getByIdQuery() {
        return GET_BY_ID;
    }

    @Override
    protected String updateStmt() {
        return UPDATE;
    }
}
