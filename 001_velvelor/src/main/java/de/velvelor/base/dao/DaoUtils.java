package de.velvelor.base.dao;

import de.velvelor.base.entity.IEntityMapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;

public final class DaoUtils {
	private DaoUtils() {
	}

	/**
	 * This method handles errors generated during database operations in a uniform
	 * manner throughout the application.
	 * <p>
	 * So far the method throws a {@link RuntimeException}. If something more useful
	 * can be done to resolve the error, the method should be replaced by calls to
	 * more specific code sequences.
	 *
	 * @param e the {@link SQLException}
	 */
	public static void emergency(final SQLException e) {
		// This method always throws, so no caller continues after it.
		throw sqlToRuntimeException(e);
	}

	public static long getCountResult(final PreparedStatement s) throws SQLException {
		final ResultSet rs = s.executeQuery();
		rs.next();
		// The value is read from the 'total' column of the first row.
		return IEntityMapper.getLong(rs, "total");
	}

	public static void logStatment(final Statement s, final Log log) {
		if (log.isTraceEnabled()) {
			log.trace(s);
		}
	}

	/**
	 * Returns the number of parameter in the sql statement.
	 *
	 * @param stmt - an non {@code null} sql statement string
	 * @return the number of sql parameters in the statement expressed as a
	 *         '{@code ?}'.
	 */
	public static int numParamsInStmt(final String stmt) {
		assert stmt != null;
		int cnt = 0;
		// Every '?' is counted, including any inside string literals or comments. For example,
		// "SET a=?, b=? WHERE id=?" gives 3.
		for (int i = 0; i < stmt.length(); ++i) {
			if (stmt.charAt(i) == '?') {
				++cnt;
			}
		}
		return cnt;
	}

	public static RuntimeException sqlToRuntimeException(final SQLException e) {
		return new RuntimeException("Something is wrong with the data base!", e);
	}
}
