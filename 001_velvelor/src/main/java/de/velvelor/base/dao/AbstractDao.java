package de.velvelor.base.dao;

import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.entity.AbstractEntity;
import de.velvelor.base.entity.IEntityMapper;
import de.velvelor.base.util.XArrayUtils;
import de.velvelor.base.util.XCollectionUtils;
import de.velvelor.base.util.XStringUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Base implementation of the DAO pattern on top of JDBC.
 */
public abstract class AbstractDao<T extends AbstractEntity> {
	private static final Log LOG = LogFactory.getLog(AbstractDao.class.getName());

	/**
	 * The plain separators are paired with regex-escaped forms for String.split, because '|' and
	 * '^' are regex metacharacters.
	 */
	public static final String LIST_ENTRY_SEPERATOR = "|";
	public static final String LIST_ENTRY_SEPERATOR_REGEXP = "\\|";
	public static final String OBJECT_PROP_DELIMITER = "^";
	public static final String OBJECT_PROP_DELIMITER_REGEXP = "\\^";

	protected DbConnectionHolder jdbcConnetionManager;
	protected final IEntityMapper<T> entityMapper;

	/**
	 * Subclasses supply the SQL. The mapper binds entity fields to statements and turns result
	 * rows into entities.
	 */
	public AbstractDao(final DbConnectionHolder jdbcConnetionManager, final IEntityMapper<T> entityMapper) {
		assert jdbcConnetionManager != null;
		assert entityMapper != null;
		this.jdbcConnetionManager = jdbcConnetionManager;
		this.entityMapper = entityMapper;
	}

	public void create(final T entity) {
		assert entity != null;
		// A null id marks a new entity. createOrUpdate relies on this to choose between create and
		// update.
		assert entity.getId() == null;
		// The connection belongs to the holder, and only the statement is closed here.
		try (final PreparedStatement s = connection().prepareStatement(createStmt())) {
			this.entityMapper.mapFromEntity(entity, s);
			final int affectedRows = s.executeUpdate();
			if (affectedRows == 0) {
				throw new SQLException("Creating entity " + entity + " failed, no rows affected.");
			}

			try (final ResultSet generatedKeys = s.getGeneratedKeys()) {
				if (generatedKeys.next()) {
					// The first generated-key column is written back as the entity's id.
					entity.setId(generatedKeys.getLong(1));
				} else {
					throw new SQLException("Creating entity " + entity + " failed, no ID obtained.");
				}
			}
		} catch (final SQLException e) {
			// emergency always throws, so a failed create never returns normally.
			DaoUtils.emergency(e);
		}
	}

	public void createOrUpdate(final T entity) {
		assert entity != null;
		// The choice depends only on the id. An entity with a set id whose row is gone makes
		// update throw.
		if (entity.getId() == null) {
			create(entity);
		} else {
			update(entity);
		}
	}

	/**
	 * Deletes the entity with the given id. Returns {@code true} if the object has
	 * been deleted, else {@code false} e.g. not found
	 *
	 * @param id - the identifier of the removed entity
	 * @return {@code true}, {@code false} otherwise
	 */
	public boolean delete(final Long id) {
		assert id != null;
		try (final PreparedStatement s = connection().prepareStatement(deleteStmt())) {
			IEntityMapper.setLong(s, 1, id);
			// Returns false when no row had the id.
			return s.executeUpdate() > 0;
		} catch (final SQLException e) {
			DaoUtils.emergency(e);
		}
		// This line is reached only for the compiler's sake, because emergency always throws.
		return false;
	}

	/**
	 * Finds by id.
	 *
	 * @param id - the id
	 * @return the founded entity or {@code null}
	 */
	public T getById(final Long id) {
		assert id != null;
		return get(getByIdQuery(), id);
	}

	public void update(final T entity) {
		assert entity != null;
		assert entity.getId() != null;
		try (final PreparedStatement s = connection().prepareStatement(updateStmt())) {
			this.entityMapper.mapFromEntity(entity, s);
			// The id binds to the last placeholder, whose index equals the number of '?' in
			// updateStmt. The mapper's parameters must come first and the id condition last.
			s.setLong(DaoUtils.numParamsInStmt(updateStmt()), entity.getId());
			final int affectedRows = s.executeUpdate();
			if (affectedRows == 0) {
				throw new SQLException("Updating entity " + entity + " failed, no rows affected.");
			}
		} catch (final SQLException e) {
			DaoUtils.emergency(e);
		}
	}

	protected Connection connection() {
		return this.jdbcConnetionManager.getConnection();
	}

	/**
	 * Returns the total number of entities which argument in the joined where
	 * statements of the query.
	 *
	 * @param query - the query command
	 * @param params - the arguments
	 * @return the total number of entities matching the query
	 */
	protected long count(final String query, final Object... params) {
		assert XStringUtils.isNotEmpty(query);
		try (final PreparedStatement s = connection().prepareStatement(query)) {
			applyParametersToStatement(s, params);
			// The query must return a column named total.
			return DaoUtils.getCountResult(s);
		} catch (final SQLException e) {
			throw DaoUtils.sqlToRuntimeException(e);
		}
	}

	protected abstract String createStmt();

	protected abstract String deleteStmt();

	/**
	 * Executes the statement after the processor has filled in its parameters.
	 *
	 * @return the number of updated rows
	 */
	protected int executeUpdate(final String statement, final StatementProcessor p) {
		int rowsUpdated = 0;
		try (PreparedStatement s = connection().prepareStatement(statement)) {
			// The processor binds all parameters before the statement is logged and run.
			p.process(s);
			DaoUtils.logStatment(s, LOG);
			rowsUpdated = s.executeUpdate();
		} catch (final SQLException e) {
			DaoUtils.emergency(e);
		}
		return rowsUpdated;
	}

	/**
	 * Returns the list of entities matching the query.
	 *
	 * @param query - the query command
	 * @param params - the arguments
	 * @return a list of entities to the Query command
	 */
	protected List<T> find(final String query, final Object... params) {
		assert XStringUtils.isNotEmpty(query);
		try (final PreparedStatement s = connection().prepareStatement(query)) {
			applyParametersToStatement(s, params);
			DaoUtils.logStatment(s, LOG);
			return this.entityMapper.mapResultSet(s.executeQuery());
		} catch (final SQLException e) {
			throw DaoUtils.sqlToRuntimeException(e);
		}
	}

	/**
	 * Returns the single entity matching the query, {@code null} if there is none.
	 *
	 * @throws IllegalStateException if more than one entity matches
	 */
	protected T get(final String query, final Object... params) {
		final List<T> result = find(query, params);
		// More than one row throws. An empty or null list yields null.
		if ((result != null) && (result.size() > 1)) {
			throw new IllegalStateException("Expected a unique result but found '" + result + "' entities!");
		}
		return XCollectionUtils.isNotEmpty(result) ? result.get(0) : null;
	}

	protected abstract String getByIdQuery();

	protected abstract String updateStmt();

	private void applyParametersToStatement(final PreparedStatement s, final Object... params) throws SQLException {
		if (XArrayUtils.isNotEmpty(params)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameter indexes start at 1, and params are bound in order.
				s.setObject(i + 1, params[i]);
			}
		}
	}

	protected interface StatementProcessor {
		void process(PreparedStatement statement) throws SQLException;
	}
}
