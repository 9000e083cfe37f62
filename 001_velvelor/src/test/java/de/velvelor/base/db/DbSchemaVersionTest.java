package de.velvelor.base.db;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.application.Constants;

import org.junit.jupiter.api.Test;

/** Whether DbManager keeps a data base of the found schema version or archives it. */
class DbSchemaVersionTest {

	@Test
	void compatibleWithTheSameMajorVersionOnly() {
		// These cases hold while the required schema's major is 1: any 1.x fits, while 0.x and 2.x
		// do not.
		DbSchemaVersion required = Constants.DB_SCHEMA_VERSION;
		assertTrue(required.isCompatible(new DbSchemaVersion("1.0")));
		assertTrue(required.isCompatible(new DbSchemaVersion("1.7")));
		assertFalse(required.isCompatible(new DbSchemaVersion("2.0")));
		assertFalse(required.isCompatible(new DbSchemaVersion("0.9")));
	}
}
