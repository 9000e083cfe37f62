/*
 * Tests the auto updater against a temporary folder laid out as an update site, with one subfolder
 * per major version holding a release.properties and the archive it names. Each test builds an
 * updater whose veto and major-update callbacks record the version they are offered and return a
 * fixed answer. The assertions then compare what was offered, what was unpacked into the working
 * directory and whether the ready marker was written. Update preferences are reset before every
 * test, so an answer recorded in one test cannot affect another.
 */
package de.velvelor.autoupdate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.application.AppVersion;
import de.velvelor.application.properties.BuildProperties;
import de.velvelor.autoupdate.AutoUpdater.MajorUpdateCallBack.MUCResult;
import de.velvelor.autoupdate.AutoUpdater.VetoCallBack.VetoCallBackResult;
import de.velvelor.autoupdate.dialog.DownloadUpdateViewPm;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.util.XOsDetector.OperationSystemEnum;
import de.velvelor.preference.entity.UpdatePref;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AutoUpdater on an update site in a folder (file: URL), initialised as AppStarter does. */
class AutoUpdaterTest {

	private static final AppVersion LOCAL = BuildProperties.getVersion();
	/**
	 * Same major with minor 999, for example "3.999" for a local 3.x, which counts as newer as
	 * long as the local minor is below 999.
	 */
	private static final String NEWER = LOCAL.getMajor() + ".999";

	@TempDir
	Path site;
	@TempDir
	Path workingDir;

	/**
	 * Versions handed to the veto callback, in call order.
	 */
	private final List<String> asked = new ArrayList<>();
	/**
	 * Versions handed to the major-update callback, in call order.
	 */
	private final List<String> majorAsked = new ArrayList<>();

	@BeforeEach
	void cleanPrefs() throws Exception {
		// Saving a new UpdatePref puts the stored update preferences back into their initial state
		// before each test.
		TestApp.services().getPreferenceService().savePreferences(new UpdatePref());
	}

	@Test
	void downloadsNewerRelease() throws Exception {
		release(LOCAL.getMajor(), NEWER);
		// The archive's name must match the archive=u.zip line that release() writes, and it holds
		// a single entry, lib/app.jar.
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(site.resolve(LOCAL.getMajor() + "/u.zip")))) {
			zip.putNextEntry(new ZipEntry("lib/app.jar"));
			zip.write("jar".getBytes());
		}
		AutoUpdater updater = updater(VetoCallBackResult.UPDATE_NOW, MUCResult.OK);

		updater.runUpdate();
		// The second run must not ask again, which is why asked is expected to hold NEWER only
		// once.
		updater.runUpdate();

		// The archive is unpacked into update_<version>, the zip itself is gone, and
		// ready_for_update.txt holds the version to install.
		Path updateDir = workingDir.resolve("update_" + NEWER);
		assertEquals("jar", Files.readString(updateDir.resolve("lib/app.jar")));
		assertFalse(Files.exists(updateDir.resolve("u.zip")));
		assertEquals(NEWER, Files.readString(workingDir.resolve("ready_for_update.txt")));
		assertEquals(List.of(NEWER), asked, "a downloaded release is not offered again");
		assertEquals(List.of(), majorAsked);
	}

	@Test
	void versionAndMajorUpdateRules() throws Exception {
		AutoUpdater updater = updater(VetoCallBackResult.DONT_UPDATE, MUCResult.DONT_UPDATE);
		// The site has no release folder yet, so the check fails with CheckForUpdateException.
		assertThrows(AutoUpdater.CheckForUpdateException.class, updater::runUpdate);

		release(LOCAL.getMajor(), LOCAL.getVersionString());
		updater.runUpdate();
		assertEquals(List.of(), asked, "the same version is no update");

		release(LOCAL.getMajor(), NEWER);
		// A release in the next major folder goes to the major callback, not the veto callback.
		release(LOCAL.getMajor() + 1, (LOCAL.getMajor() + 1) + ".0");
		updater.runUpdate();
		// Both callbacks answer DONT_UPDATE, and this second run shows that declined versions are
		// not asked about again.
		updater.runUpdate();
		assertEquals(List.of(NEWER), asked, "a skipped version is not offered again");
		assertEquals(List.of((LOCAL.getMajor() + 1) + ".0"), majorAsked, "a skipped major is not offered again");
		assertTrue(Files.notExists(workingDir.resolve("ready_for_update.txt")));
	}

	@Test
	void offersDownloadOnWindows10() {
		// The presentation model is told it runs on Windows 10, and after updateModel its download
		// button must be visible.
		DownloadUpdateViewPm pm = new DownloadUpdateViewPm(workingDir.toFile(), OperationSystemEnum.WINDOWS10);
		pm.updateModel(NEWER);
		assertTrue(pm.downloadButtonVisibleProperty().get());
	}

	/**
	 * The callbacks record the offered version in asked or majorAsked and return the answer chosen
	 * by the test.
	 */
	private AutoUpdater updater(VetoCallBackResult veto, MUCResult major) throws Exception {
		AutoUpdater updater = new AutoUpdater();
		updater.initialize(site.toUri().toURL(), workingDir.toFile(), LOCAL, HttpClientFactory.createHttpClient(),
		        v -> {
			        asked.add(v);
			        return veto;
		        }, v -> {
			        majorAsked.add(v);
			        return major;
		        });
		return updater;
	}

	private void release(int major, String version) throws IOException {
		// Files.newOutputStream truncates an existing file, so a later call for the same major
		// replaces the earlier release, as versionAndMajorUpdateRules relies on; release(3,
		// "3.999") writes site/3/release.properties.
		Files.createDirectories(site.resolve(String.valueOf(major)));
		try (OutputStream out = Files.newOutputStream(site.resolve(major + "/release.properties"))) {
			out.write(("version=" + version + "\narchive=u.zip\n").getBytes());
		}
	}
}
