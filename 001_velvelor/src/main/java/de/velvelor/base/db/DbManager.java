/*
 * Sets up the application's embedded H2 database file in the app home directory and opens the one
 * connection that the rest of the code shares. initialize copies the schema template when no store
 * file exists or a new one is forced, stores the connection in the shared DbConnectionHolder, and
 * reads the schema version through DbPropertyDao over that same connection. An incompatible
 * version closes the connection, renames the file to a numbered archive name and runs initialize
 * again on a fresh template copy. A Builder fills a Cfg and creates the instance, which instance()
 * then returns; dbInitializedProperty turns true only once a compatible database is open.
 */
package de.velvelor.base.db;

import de.velvelor.base.error.Emergency;
import de.velvelor.base.util.XStreamUtils;
import de.velvelor.base.util.XStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.jdbc.JdbcSQLException;

/**
 * Data base manager responsible for data base management activities like creating data base from template or
 * initializing existing data base.
 */
public class DbManager {

    /**
     * Set on every construction, so instance() returns the most recently built manager.
     */
    public static DbManager INSTANCE;

    /**
     * Appended to the JDBC URL so H2 does not close the database on its own at JVM shutdown.
     */
    static final String CONNECTION_CONFIG = ";DB_CLOSE_ON_EXIT=FALSE";

    static final String DB_FILE_PREFIX = "store";
    static final String DB_FILE_SUFFIX = "mv.db";

    /**
     * Resolves to "store.mv.db", the file H2 uses for the URL built from DB_FILE_PREFIX alone, so
     * the existence checks and archiving act on the same file the connection opens.
     */
    static final String DB_FILE_NAME = DB_FILE_PREFIX + "." + DB_FILE_SUFFIX;

    private static final String JDBC_DRIVER = "org.h2.Driver";

    private static final Log LOG = LogFactory.getLog(DbManager.class);

    /**
     * Throws IllegalStateException until a manager has been constructed at least once.
     */
    public static DbManager instance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("No instance created yet!");
        }
        return INSTANCE;
    }

    private final Cfg cfg;

    /**
     * Starts false, becomes true only at the end of a successful initialize, and is reset by every
     * closeConnection.
     */
    private final BooleanProperty dbInitializedProperty = new SimpleBooleanProperty(false);
    private final DbPropertyDao dbPropertyDao;

    private final File targetDbFile;

    /**
     * Private so that construction goes through Builder; the asserts check the required Cfg fields
     * only when assertions are enabled.
     */
    private DbManager(Cfg cfg) {
        assert cfg != null;
        assert cfg.schemaTemplate != null;
        assert cfg.appHome != null;
        assert cfg.reqiredSchemaVersion != null;
        assert cfg.dbConnectionHolder != null;
        this.cfg = cfg;
        // For example, appHome /home/u/app gives /home/u/app/store.mv.db.
        targetDbFile = new File(cfg.appHome + File.separator + DB_FILE_NAME);
        // The DAO keeps the holder rather than a connection, so it sees whichever connection
        // initialize stores there later.
        dbPropertyDao = new DbPropertyDao(cfg.dbConnectionHolder);
        INSTANCE = this;
    }

    public void closeConnection() {
        LOG.info("closing database connection...");
        try {
            // A null connection means nothing is open, so calling this again does no harm.
            if (cfg.dbConnectionHolder.getConnection() != null) {
                cfg.dbConnectionHolder.getConnection().close();
                // The holder is cleared only after a successful close; on SQLException the old
                // connection stays in it.
                cfg.dbConnectionHolder.setConnection(null);
            }
        } catch (SQLException e) {
            LOG.warn("Unable to close data base connection.", e);
        } finally {
            dbInitializedProperty.set(false); // always set this flag to false here!
        }
    }

    /**
     * Exposed read-only so listeners can observe the flag while only this class changes it.
     */
    public ReadOnlyBooleanProperty dbInitializdProperty() {
        return dbInitializedProperty;
    }

    /*
     * In order to initialize the db for the first time proceed as follows:
     *
     * 1. test if a db file already exist (application data home should be base)
     * 2. if no db file exists copy db template to app data home
     * 3. create a connection to the new created or existing both
     * 4. read the current db schema version and compares it to the required db schema version
     * 5. if the db schema versions is incompatible with the required version
     *      1. archive the current db file in app data home (by appending a numeric suffix)
     *      2. goto step 1 (with a fresh db template copy to app data home)
     * 6. from here on we have a compatible db and can continue with normal processing
     */
    public void initialize(boolean forceNew) throws IOException {

        // step 1.
        if (!targetDbFile.exists() || forceNew) {
            // With forceNew true, the template is copied even over a file that already exists.
            LOG.info("create new db file '" + targetDbFile + "'");
            copyDbSchemaToAppDataHome(); // step 2.
        }

        Connection c = createDbConnection(); // step 3

        // Must come before the version read, because DbPropertyDao queries through the holder's
        // connection.
        cfg.dbConnectionHolder.setConnection(c);

        DbSchemaVersion schemaVersion = getDbSchemaVersion(); // step 4
        LOG.info("data base schema version is '" + schemaVersion + "'");

        // Compatibility is decided by the required version's isCompatible method, not by equality.
        if (!cfg.reqiredSchemaVersion.isCompatible(schemaVersion)) {
            LOG.warn("Incompatible data base schema. Found '" + schemaVersion + "' but need '" + cfg.reqiredSchemaVersion + "'!");

            // Closed before the rename so this connection no longer holds the file open.
            closeConnection();

            File archive = archiveDbFile();

            LOG.info("existing data base archived to '" + archive.getAbsolutePath() + "'");
            LOG.info("creating a new data base from scratch...");
            // The archived file no longer sits at the target path, so the recursive call copies a
            // fresh template and checks its version again.
            initialize(true);
        } else {
            dbInitializedProperty.set(true);
        }
    }

    public boolean isDbInitialized() {
        return dbInitializedProperty.getValue();
    }

    /**
     * Picks the first free numbered name and moves the database there; for example, with
     * store.mv.db.000 and store.mv.db.001 already present, the file becomes store.mv.db.002.
     */
    private File archiveDbFile() {
        File archive = null;
        int count = 0;
        do {
            String suffix = String.format("%03d", count++);
            archive = new File(targetDbFile.getParent() + File.separator + targetDbFile.getName() + "." + suffix);
        } while (archive.exists());
        // renameTo reports failure by returning false rather than throwing, so the result is
        // checked and escalated to Emergency.now.
        if(!targetDbFile.renameTo(archive)) {
            Emergency.now("Unable to remove data base '" + targetDbFile + "'. Most likely the data base file is locked by another process. "
                    + "Please remove the file manually and restart the application!");
        }
        return archive;
    }

    private void copyDbSchemaToAppDataHome() throws IOException {

        // createNewFile does nothing if the file already exists; FileOutputStream then truncates
        // it, so a forced copy replaces the old contents.
        targetDbFile.createNewFile();

        // The nested try-with-resources closes the output file before the template stream.
        try (InputStream in = cfg.schemaTemplate.openStream()) {
            try (OutputStream out = new FileOutputStream(targetDbFile)) {
                XStreamUtils.copy(in, out);
            }
        }
    }

    private Connection createDbConnection() {

        long timer = System.currentTimeMillis();

        // Uses the prefix without the mv.db suffix because H2 adds its file extension itself, e.g.
        // jdbc:h2:/home/u/app/store;DB_CLOSE_ON_EXIT=FALSE.
        String connectionString =
                "jdbc:h2:" + cfg.appHome + "/" + DB_FILE_PREFIX + CONNECTION_CONFIG;

        LOG.info("open database " + connectionString);

        Connection c = null;

        try {
            // Loads the driver class explicitly so that DriverManager has it registered.
            Class.forName(JDBC_DRIVER);
            c = DriverManager.getConnection(connectionString);
        } catch (ClassNotFoundException e) {
            Emergency.now("Unable to load jdbc driver '" + JDBC_DRIVER + "'.", e);
        } catch (SQLException e) {
            // May throw DbCorruptedException or DbAlreadyInUseException up through initialize; any
            // other failure goes to Emergency.now.
            handleSqlException(e, connectionString);
        }

        LOG.debug("database connection created in " + (System.currentTimeMillis() - timer) + "ms");

        // Stays null when opening failed and the error handling returned without throwing.
        return c;
    }

    private DbSchemaVersion getDbSchemaVersion() {
        // Reads the schema.version row of the PROPERTY table and gets null when that row is
        // missing.
        String versionString = dbPropertyDao.getProperty(DbPropertyDao.KEY_SCHEMA_VERSION);
        // A missing or empty value is reported through Emergency.now before any parsing.
        if (XStringUtils.isEmpty(versionString)) {
            Emergency.now("Unable to determine the version of the db schema!");
        }
        return new DbSchemaVersion(versionString);
    }

    /**
     * Classifies H2 errors by searching the message text for specific error codes: two codes
     * become DbCorruptedException, one becomes DbAlreadyInUseException, and everything else,
     * including non-H2 exceptions, goes to Emergency.now.
     */
    private void handleSqlException(SQLException e, String connectionString) {
        if (e instanceof JdbcSQLException && XStringUtils.isNotEmpty(e.getMessage())
                && (e.getMessage().contains("90030") || e.getMessage().contains("90028"))) {
            throw new DbCorruptedException(e);
        }

        if (e instanceof JdbcSQLException && XStringUtils.isNotEmpty(e.getMessage())
                && e.getMessage().contains("90020")) {
            throw new DbAlreadyInUseException(e);
        }

        Emergency.now("Unable to open data base connection with connection string '" + connectionString + "'", e);
    }

    /**
     * Collects settings into a Cfg; appHome, dbConnectionHolder, a required version and
     * schemaTemplate must all be set before build.
     */
    public static class Builder {
        private final Cfg cfg = new Cfg();

        public Builder appHome(File appHome) {
            cfg.appHome = appHome;
            return this;
        }

        /**
         * Also stores the new manager in INSTANCE for instance().
         */
        public DbManager build() {
            INSTANCE = new DbManager(cfg);
            return INSTANCE;
        }

        public Builder dbConnectionHolder(DbConnectionHolder dbConnectionHolder) {
            cfg.dbConnectionHolder = dbConnectionHolder;
            return this;
        }

        public Builder reqiredSchemaVersion(DbSchemaVersion reqiredSchemaVersion) {
            cfg.reqiredSchemaVersion = reqiredSchemaVersion;
            return this;
        }

        /**
         * Parses the required version from text instead of taking an object; whichever of the two
         * setters is called last wins.
         */
        public Builder reqiredSchemaVersionString(String versionString) {
            cfg.reqiredSchemaVersion = new DbSchemaVersion(versionString);
            return this;
        }

        public Builder schemaTemplate(URL schemaTemplate) {
            cfg.schemaTemplate = schemaTemplate;
            return this;
        }
    }

    /**
     * Plain holder of settings, filled by Builder and read by the manager.
     */
    public static class Cfg {
        public File appHome;
        public DbConnectionHolder dbConnectionHolder;
        public DbSchemaVersion reqiredSchemaVersion;
        public URL schemaTemplate;
    }
}
