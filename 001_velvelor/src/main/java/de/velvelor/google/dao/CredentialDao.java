package de.velvelor.google.dao;

import de.velvelor.base.dao.AbstractDao;
import de.velvelor.base.dao.DaoUtils;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.entity.IEntityMapper;
import de.velvelor.google.entity.CredentialEntity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO of {@link CredentialEntity}.
 */
public class CredentialDao extends AbstractDao<CredentialEntity> {

	/**
	 * The column order fixes parameter indexes 1 to 4, which CredentialEntityMapper.mapFromEntity
	 * fills in that order.
	 */
	private static final String CREATE = //
			"INSERT INTO CREDENTIAL (" + //
			"USER, " + //
			"ACCESS_TOKEN, " + //
			"REFRESH_TOKEN, " + //
			"EXPIRATION_TIME_MILLISECONDS" + //
			") VALUES (?,?,?,?)";

	/**
	 * The four mapped columns come first, in the same order as CREATE; the ID of the row to change
	 * is parameter 5.
	 */
	private static final String UPDATE = //
			"UPDATE CREDENTIAL SET " + //
			"USER=?, " + //
			"ACCESS_TOKEN=?, " + //
			"REFRESH_TOKEN=?, " + //
			"EXPIRATION_TIME_MILLISECONDS=? " + //
			"WHERE ID = ?";

	private static final String DELETE = //
			"DELETE FROM CREDENTIAL WHERE ID = ?";

	/**
	 * Matching ignores case: the column is lowered in SQL and the argument is lowered before
	 * binding, so "Alice" and "alice" hit the same rows.
	 */
	private static final String DELETE_BY_USER = //
			"DELETE FROM CREDENTIAL WHERE lower(USER) = ?";

	private static final String GET_BY_ID = //
			"SELECT * FROM CREDENTIAL WHERE ID = ?";

	private static final String GET_BY_USER = //
			"SELECT * FROM CREDENTIAL WHERE lower(USER) = ?";

	private static final String FIND_USERS = //
			"SELECT USER FROM CREDENTIAL";

	/**
	 * Create DAO.
	 * 
	 * @param jdbcConnetionManager
	 *            the manager for the JDBC connection
	 * @param entityMapper
	 *            the entity mapper of {@link CredentialEntity}
	 */
	public CredentialDao(final DbConnectionHolder jdbcConnetionManager,
			final IEntityMapper<CredentialEntity> entityMapper) {

		super(jdbcConnetionManager, entityMapper);
	}

	/**
	 * Delete a {@link CredentialEntity} by the name of the user.
	 * 
	 * @param user
	 *            the user's name
	 * @return <code>true</code> when the deletion was successful
	 */
	public boolean deleteByUser(final String user) {
		assert (user != null);

		try (final PreparedStatement s = connection().prepareStatement(
				DELETE_BY_USER)) {

			// Must be lowered as well, or lower(USER) never equals a mixed-case argument.
			s.setString(1, user.toLowerCase());
			// True if at least one row was removed, false if no credential exists for this user.
			return s.executeUpdate() > 0;

		} catch (final SQLException e) {
			DaoUtils.emergency(e);
		}

		// Reached only when preparing or running the statement failed.
		return false;
	}

	/**
	 * Find all users.
	 * 
	 * @return a list of users
	 */
	public List<String> findUsers() {

		final List<String> result = new ArrayList<String>();

		try (final PreparedStatement s = connection().prepareStatement(
				FIND_USERS)) {

			// One entry per row, with no DISTINCT, and names come back as stored, not lowered. On
			// failure the list keeps whatever was read before the error and may be empty.
			final ResultSet rs = s.executeQuery();

			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (final SQLException e) {
			DaoUtils.emergency(e);
		}

		return result;
	}

	/**
	 * Get a {@link CredentialEntity} by the name of the user.
	 * 
	 * @param user
	 *            the user's name
	 * @return the {@link CredentialEntity} or <code>null</code> if there is no
	 *         {@link CredentialEntity} that belongs to this user
	 */
	public CredentialEntity getByUser(final String user) {
		assert (user != null);

		// Lowered for the same reason as in deleteByUser.
		return get(GET_BY_USER, user.toLowerCase());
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
