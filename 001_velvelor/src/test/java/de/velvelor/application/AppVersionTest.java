/*
 * Asserts the order AppVersion gives: versions compare number by number, so 1.9 comes before 1.10
 * and 0.0.1 before 0.0.1.1. Trailing zero parts make no difference, so 1.2 equals 1.2.0.
 */
package de.velvelor.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The ordering AutoUpdater uses to decide whether a release is an update. */
class AppVersionTest {

	@Test
	void comparesNumberByNumber() {
		assertTrue(new AppVersion("1.9").compareTo(new AppVersion("1.10")) < 0);
		assertTrue(new AppVersion("2.0").compareTo(new AppVersion("1.99.99")) > 0);
		assertTrue(new AppVersion("0.0.1").compareTo(new AppVersion("0.0.1.1")) < 0);
		// They are equal under compareTo and also under equals, so the two agree on the trailing
		// zero.
		assertEquals(0, new AppVersion("1.2").compareTo(new AppVersion("1.2.0")));
		assertEquals(new AppVersion("1.2"), new AppVersion("1.2.0"));
		assertNotEquals(new AppVersion("1.2"), null);
		assertEquals(3, new AppVersion("3.1.4").getMajor());
	}
}
