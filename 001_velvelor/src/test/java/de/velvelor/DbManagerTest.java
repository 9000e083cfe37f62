/*
 * Tests DbManager on its own temporary app home: creating the store from the schema template and
 * reopening it, archiving a store whose schema version differs, and reporting a corrupted file.
 * Each test builds its manager with manager(), which uses the same DbConnectionHolder as sql() and
 * count(), so those helpers run on the manager's connection. DbManager.INSTANCE is captured when
 * the test object is created and restored after each test, once the connection has been closed.
 */
package de.velvelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.application.Constants;
import de.velvelor.base.db.DbConnectionHolder;
import de.velvelor.base.db.DbCorruptedException;
import de.velvelor.base.db.DbManager;
import de.velvelor.base.db.DbPropertyDao;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** DbManager on its own app home folder, built as AppStarter.initializeDb builds it. */
class DbManagerTest {

	@TempDir
	Path home;

	/**
	 * Captured per test instance and written back in restoreSharedManager, so whatever INSTANCE
	 * holds during a test does not carry over into other tests.
	 */
	private final DbManager shared = DbManager.INSTANCE;
	private final DbConnectionHolder holder = new DbConnectionHolder();
	private DbManager manager;

	@AfterEach
	void restoreSharedManager() {
		// Each test assigns manager before anything else, and this cleanup relies on that.
		manager.closeConnection();
		DbManager.INSTANCE = shared;
	}

	@Test
	void createsTheDatabaseFromTheTemplateAndOpensItAgain() throws Exception {
		manager = manager();
		manager.initialize(false);
		assertTrue(manager.isDbInitialized());
		sql("INSERT INTO ACCOUNT (USER, MASTER) VALUES ('kept@example.com', false)");
		manager.closeConnection();
		// The second initialize opens the existing file after the connection was closed; a count
		// of 1 shows the stored row was kept rather than replaced from the template.
		manager.initialize(false);
		assertEquals(1, count("ACCOUNT"));
	}

	@Test
	void archivesAnIncompatibleDatabaseAndCreatesANewOne() throws Exception {
		manager = manager();
		manager.initialize(false);
		sql("INSERT INTO ACCOUNT (USER, MASTER) VALUES ('old@example.com', false)");
		// Storing '0.9' makes the schema version differ from Constants.DB_SCHEMA_VERSION, so the
		// next initialize moves the file to store.mv.db.000 and creates a new store with the
		// required version and an empty ACCOUNT table.
		sql("UPDATE PROPERTY SET VALUE = '0.9' WHERE KEY = 'schema.version'");
		manager.closeConnection();
		manager.initialize(false);
		assertTrue(Files.exists(home.resolve("store.mv.db.000")));
		assertEquals(Constants.DB_SCHEMA_VERSION.toString(),
		        new DbPropertyDao(holder).getProperty(DbPropertyDao.KEY_SCHEMA_VERSION));
		assertEquals(0, count("ACCOUNT"));
	}

	@Test
	void reportsACorruptedDatabaseThatCanBeCreatedAnew() throws Exception {
		manager = manager();
		// A store file of 4096 zero bytes makes initialize(false) throw DbCorruptedException;
		// initialize(true) then builds a fresh store with no accounts.
		Files.write(home.resolve("store.mv.db"), new byte[4096]);
		assertThrows(DbCorruptedException.class, () -> manager.initialize(false));
		manager.initialize(true);
		assertEquals(0, count("ACCOUNT"));
	}

	private DbManager manager() {
		return new DbManager.Builder().appHome(home.toFile())
		        .schemaTemplate(getClass().getClassLoader().getResource("db_schema/store.mv.db"))
		        .reqiredSchemaVersion(Constants.DB_SCHEMA_VERSION).dbConnectionHolder(holder).build();
	}

	private void sql(String sql) throws Exception {
		try (Statement s = holder.getConnection().createStatement()) {
			s.executeUpdate(sql);
		}
	}

	private long count(String table) throws Exception {
		try (Statement s = holder.getConnection().createStatement();
		        ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM " + table)) {
			// COUNT(*) yields exactly one row, so the cursor is advanced once before reading
			// column 1.
			rs.next();
			return rs.getLong(1);
		}
	}
}
