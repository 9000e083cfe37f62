package de.welrovan;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * File utility methods for the Application Launcher.
 *
 */
public class LauncherFileUtils {
  // Logger
  static Logger LOG = Logger.getLogger(LauncherFileUtils.class.getName());

  /**
   * Copies a directory recursive to target.
   *
   * @param sourceFolder      source folder root
   * @param targetFolder      target folder root
   * @param fileInSourceFolder  any file, or sub folder, that belongs to the source folder
   */
  static void copyDirectoryRecursiv(final Path sourceFolder, final Path targetFolder, Path fileInSourceFolder) {
    LOG.fine("copy directory '" + fileInSourceFolder + "' to '" + targetFolder + "'");
    try (Stream<Path> stream = Files.walk(fileInSourceFolder)) {
      stream.forEach(path -> {
        try {
          String targetPath = path.toString().replace(sourceFolder.toString(), targetFolder.toString());
          LOG.fine("copy '" + path + "' to '" + targetPath + "'");
          // Files.walk yields a directory before its content, so each parent exists when its
          // children are copied. An existing target makes this throw.
          Files.copy(path, Paths.get(targetPath));
        } catch (IOException e) {
          throw new RuntimeException("Error while copy '" + fileInSourceFolder + "' to '" + targetFolder + "'", e);
        }
      });
    } catch (IOException e) {
      throw new RuntimeException("Error while copy '" + fileInSourceFolder + "' to '" + targetFolder + "'", e);
    }
  }

  /**
   * Copy the file.
   *
   * @param sourceFolder        source base directory
   * @param targetFolder        target base directory
   * @param fileInSourceFolder  file to copy, inside source base directory
   *
   * @throws IOException if any IO error occours.
   */
  static void copyFile(final Path sourceFolder, final Path targetFolder, final Path fileInSourceFolder) throws IOException {
    String target = fileInSourceFolder.toString().replace(sourceFolder.toString(), targetFolder.toString());
    LOG.fine("copy '" + fileInSourceFolder + "' to '" + target + "'");
    // Overwrites an existing target, unlike the directory copy above.
    Files.copy(fileInSourceFolder, Paths.get(target), StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Copy the file.
   *
   * @param sourceFolder        source base directory
   * @param targetFolder        target base directory
   * @param fileInSourceFolder  file to copy, inside source base directory
   *
   * @throws RuntimeException if any IO error occours.
   */
  static void copyFileConvertExceptions(final Path sourceFolder, final Path targetFolder, final Path fileInSourceFolder) {
    try {
      copyFile(sourceFolder, targetFolder, fileInSourceFolder);
    } catch (IOException e) {
      throw new RuntimeException("Unable to copy file '" + fileInSourceFolder + "' to '" + targetFolder + "'.", e);
    }
  }

  /**
   * Recursive Delete a directory.<br><br>
   *
   * The deletion process is:<br>
   * - for all directories in the folder call deleteDirectoryRecursiv()<br>
   * - delete all files, then the folder itself.
   * @param dir directory to delete
   */
  static void deleteDirectoryRecursiv(Path dir) {
    // Only checked when assertions are enabled.
    assert Files.isDirectory(dir);

    try (DirectoryStream<Path> stream1 = Files.newDirectoryStream(dir)) {

      // for all files in directory
      stream1.forEach( file -> {
        // Subdirectories are emptied and removed before their parent, since Files.delete fails on
        // a non-empty directory.
        if (Files.isDirectory(file)){
          // delete the subdirectories, first
          LauncherFileUtils.deleteDirectoryRecursiv(file);
        } else {
          LOG.fine("Delete '" + file + "'");
          try {
            Files.delete(file);
          } catch (IOException e) {
            throw new RuntimeException("Error while deleting file '" + file  + "'", e);
          }
        }
      });
      LOG.fine("Delete '" + dir + "'");
      Files.delete(dir);
    } catch (IOException e) {
      throw new RuntimeException("Error while deleting directory '" + dir + "'", e);
    }
  }

  /**
   * Reads the whole file as UTF-8. Returns null after logging when the file can't be opened or
   * read.
   */
  static String fileRead(Path f) {
    try (InputStream in = new FileInputStream(f.toFile())) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int b = 0;
        while ((b = in.read(buffer)) > 0) {
          outputStream.write(buffer, 0, b);
        }

        return outputStream.toString("UTF-8");

    } catch (IOException e) {
      LOG.log(Level.SEVERE, "Could not read file '" + f  + "'", e);
    }
    return null;
  }

  /**
   * Prevent initialization.
   */
   private LauncherFileUtils() {
    super();
  }
}
