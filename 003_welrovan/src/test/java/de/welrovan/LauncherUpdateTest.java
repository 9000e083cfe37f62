/*
 * Builds an installation folder and drives Launcher's update step by step: getUpdateVersion reads
 * the version from ready_for_update.txt, copyUpdate copies from update_<version> what can be
 * replaced at once, copyDeferredUpdatesAndCleanUpdateDir copies the rest and removes the update
 * folder and marker, and deleteOldJres drops runtime folders other than java.jre.folder.
 */
package de.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update install of Launcher.main on an installation folder made here. */
class LauncherUpdateTest {

	/**
	 * JUnit supplies a new empty directory for each test.
	 */
	@TempDir
	Path dir;

	@Test
	void installsDownloadedUpdate() throws IOException {
		write("gtfd.jar", "old");
		write("gtfd.exe", "old");
		write("unins000.dat", "old");
		write("classpath.txt", "lib/old.jar");
		write("lib/old.jar", "old");
		write("jre1/bin", "old");
		// The marker's content selects update_0.0.2 as the source folder.
		write("ready_for_update.txt", "0.0.2");
		write("update_0.0.2/gtfd.jar", "new");
		write("update_0.0.2/gtfd.exe", "new");
		write("update_0.0.2/classpath.txt", "lib/new.jar");
		write("update_0.0.2/lib/new.jar", "new");
		write("update_0.0.2/jre1/bin", "new");
		write("update_0.0.2/jre2/bin", "new");

		String version = Launcher.getUpdateVersion(dir);
		Launcher.copyUpdate(dir, version, "gtfd.jar");

		// After the first step the jar passed in, the exe, the uninstaller data and the existing
		// jre1 keep their old content.
		assertEquals("old", read("gtfd.jar"));
		assertEquals("old", read("gtfd.exe"));
		assertEquals("old", read("unins000.dat"));
		// classpath.txt is replaced and the library it no longer lists is deleted.
		assertEquals("lib/new.jar", read("classpath.txt"));
		assertFalse(Files.exists(dir.resolve("lib/old.jar")));
		assertEquals("new", read("lib/new.jar"));
		assertEquals("old", read("jre1/bin"));
		assertEquals("new", read("jre2/bin"));

		Launcher.copyDeferredUpdatesAndCleanUpdateDir(dir, version);

		assertEquals("new", read("gtfd.exe"));
		assertFalse(Files.exists(dir.resolve("update_0.0.2")));
		assertFalse(Files.exists(dir.resolve("ready_for_update.txt")));
		assertEquals(null, Launcher.getUpdateVersion(dir));

		// With jre2 current, only jre1 is removed; clearing the property in finally keeps it from
		// later tests.
		System.setProperty("java.jre.folder", "jre2");
		try {
			Launcher.deleteOldJres(dir);
		} finally {
			System.clearProperty("java.jre.folder");
		}
		assertFalse(Files.exists(dir.resolve("jre1")));
		assertTrue(Files.exists(dir.resolve("jre2/bin")));

		// an installer that the folder lacks is installed as well
		Files.delete(dir.resolve("gtfd.exe"));
		write("ready_for_update.txt", "0.0.3");
		write("update_0.0.3/gtfd.exe", "newer");
		Launcher.copyUpdate(dir, Launcher.getUpdateVersion(dir), "gtfd.jar");
		// A hang in this step fails the test after 30 seconds instead of blocking the run.
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Launcher.copyDeferredUpdatesAndCleanUpdateDir(dir, "0.0.3"));
		assertEquals("newer", read("gtfd.exe"));
	}

	@Test
	void comparesJavaVersionsNumberByNumber() {
		// 31 against 151 shows parts compare as numbers, not text; 21-ea still ranks above
		// 17.0.8.1.
		assertTrue(Launcher.versionToLong("1.8.0_31") < Launcher.versionToLong("1.8.0_151"));
		assertTrue(Launcher.versionToLong("9") < Launcher.versionToLong("10"));
		assertTrue(Launcher.versionToLong("1.8.0_151") < Launcher.versionToLong("17.0.8.1"));
		assertTrue(Launcher.versionToLong("17.0.8.1") < Launcher.versionToLong("21-ea"));
	}

	private void write(String file, String text) throws IOException {
		Files.createDirectories(dir.resolve(file).getParent());
		Files.writeString(dir.resolve(file), text);
	}

	private String read(String file) throws IOException {
		return Files.readString(dir.resolve(file));
	}
}
