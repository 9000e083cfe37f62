/*
 * Reads single values from the database's PROPERTY key-value table, using whatever connection the
 * shared DbConnectionHolder holds at call time.
 */
package de.velvelor.base.db;

import de.velvelor.base.dao.DaoUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DbPropertyDao {

    private static final Log LOG = LogFactory.getLog(DbPropertyDao.class);

    public static final String KEY_SCHEMA_VERSION = "schema.version";

    private static final String GET_BY_KEY = "SELECT VALUE FROM PROPERTY WHERE KEY = ?";

    /**
     * Because it keeps the holder and not a connection, each query runs on the connection that is
     * current at that moment, and that connection must be open.
     */
    private final DbConnectionHolder jdbcConnectionManager;

    public DbPropertyDao(DbConnectionHolder jdbcConnectionManager) {
        assert jdbcConnectionManager != null;
        this.jdbcConnectionManager = jdbcConnectionManager;
    }

    /**
     * Returns VALUE for the key, or null when no row matches or when an SQLException is passed to
     * DaoUtils.emergency; two or more matching rows raise IllegalStateException.
     */
    public String getProperty(String key) {
        assert key != null;

        String value = null;

        // Closing the statement also closes its ResultSet.
        try (PreparedStatement s = connection().prepareStatement(GET_BY_KEY)) {
            s.setString(1, key);
            DaoUtils.logStatment(s, LOG);
            ResultSet rs = s.executeQuery();
            if (rs.next()) {
                value = rs.getString("VALUE");
                if (rs.next()) {
                    throw new IllegalStateException("Expected a unique result but found more then one entries in result set!");
                }
            }
        } catch (SQLException e) {
            DaoUtils.emergency(e);
        }

        return value;
    }

    private Connection connection() {
        return jdbcConnectionManager.getConnection();
    }
}
