package de.velvelor.base.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers for archives.
 */
public final class XArchiveUtils {

	/**
	 * Extracts the zip file into the directory, keeping its sub-folders.
	 * 
	 * @param zip the zip file
	 * @param dir the target directory
	 * @throws IOException if reading or writing fails
	 */
	public static void unZip(final File zip, final File dir) throws IOException {
		final Path target = dir.toPath().toAbsolutePath().normalize();
		try (ZipFile zipFile = new ZipFile(zip)) {
			final Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry entry = entries.nextElement();
				// normalize removes ".." parts, so an entry like "../x" resolves outside target
				// and is refused before anything is written.
				final Path path = target.resolve(entry.getName()).normalize();
				if (!path.startsWith(target)) {
					throw new IOException("Zip entry lies outside the target directory: " + entry.getName());
				}
				if (entry.isDirectory()) {
					Files.createDirectories(path);
				} else {
					// Zip files need not list directories as entries, so each file creates its
					// parent folders itself.
					Files.createDirectories(path.getParent());
					try (InputStream in = zipFile.getInputStream(entry)) {
						// Existing files of the same name are overwritten.
						Files.copy(in, path, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}

	private XArchiveUtils() {
		// stop initialisation
	}

}
