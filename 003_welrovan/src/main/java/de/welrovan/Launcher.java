package de.welrovan;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Bootstraps the application. It stops if another instance is running, applies a downloaded update
 * to the working directory, then loads the starter class through a new class loader built from the
 * entries in the classpath file.
 */
public class Launcher {

  // file in the working directory that lists the classpath entries
  private final static String CLASSPATH_FILE_NAME         = "classpath.txt";
  // application starter class, inside destribution jar
  private final static String STARTER_CLASS               = "de.velvelor.application.AppStarter";
  // installer and updater executable
  private final static String EXE_FILE_NAME               = "gtfd.exe";
  // filename to check if an update is available.
  private final static String READY_FOR_UPDATE_FILE_NAME  = "ready_for_update.txt";
  // filename prefix of the uninstaller files
  private final static String UNINSTALLER_PREFIX          = "unins000";

  // logger
  private static Logger LOG = Logger.getLogger(Launcher.class.getName());

  // update files that are possibly locked and have to be copied later
  private final static List<Path> DEFERRED_UPDATES = new ArrayList<>();

  // classpath entries read from the classpath file, the starter class is loaded from them
  private final static List<URL> CLASSPATH = new ArrayList<>();

  // Pattern to parse version number
  private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d{1,3})(\\.\\d{1,3})?(\\.\\d{1,3})?(_\\d{1,3})?");

  /**
   * main entry point
   *
   * @param args    no args needed
   */
  public static void main(String[] args) {
    try {
      // Runs first so every later log call uses the configuration it reads.
      LogInitializer.init();

      LOG.info(">>> Prepare application start <<<");
      checkJavaVersion();

      // Runs before any update copy, so the files of an instance that is still running are not
      // deleted from under it.
      checkForRunningApp();

      Path workingDir = getWorkingDir();
      String jarName = getJarName();

      final String updateVersion = getUpdateVersion(workingDir);

      if (updateVersion != null) {
        // The deferred list is filled completely here before the thread below starts. The main
        // thread does not touch the list afterwards.
        copyUpdate(workingDir, updateVersion, jarName);

        // This is not a daemon thread, so the JVM stays alive until every deferred file is copied
        // and the update directory is removed.
        new Thread(() -> copyDeferredUpdatesAndCleanUpdateDir(workingDir, updateVersion), "DeferredUpdater").start();
      } else {
        // Old JREs are removed only on a start without a pending update.
        deleteOldJres(workingDir);
      }

      // Read after the update copy, so the classpath file and jars of the new version are the ones
      // loaded.
      expandClasspath(workingDir);

      startApplication();
    } catch (Exception e) {
      // Every failure above ends here and is shown to the user instead of being rethrown. This
      // includes runtime exceptions from the helpers and errors from the started application's
      // main.
      LOG.log(Level.SEVERE, "Error starting application!", e);

      String msg = "Could not start the application.\nError: " + e.getMessage();

      JOptionPane.showMessageDialog(null, msg, "Sorry! An error occoured.", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * check the java version
   */
   static long checkJavaVersion() {
    String javaVersionString = System.getProperty("java.version");

    String minVersionString = System.getProperty("java.min.version");
    String maxVersionString = System.getProperty("java.max.version");

    LOG.info("check java version - min:" + minVersionString + " max: " + maxVersionString + " current: " + javaVersionString);

    // An unset property maps to -1, which turns off that side of the check below. Example:
    // "1.8.0_151" becomes 1008000151 and "11.0.2" becomes 11000002000, so 11 compares as newer.
    long vmVersion  = versionToLong(javaVersionString);
    long minVersion = versionToLong(minVersionString);
    long maxVersion = versionToLong(maxVersionString);


    // Both bounds are inclusive, so a VM equal to the minimum or maximum passes.
    boolean toSmall = minVersion >= 0 ? vmVersion < minVersion : false ;
    boolean toBig   = maxVersion >= 0 ? vmVersion > maxVersion : false;

    if (toSmall || toBig) {
      String msg = null;
      if (minVersion > 0 & maxVersion > 0) {
        msg = "You need a Java Runtime Environment " + minVersionString
              + " to " + maxVersionString + " to run the application! Current version is " + javaVersionString +".";
      } else if (minVersion > 0) {
        msg = "You need a at least a Java Runtime Environment " + minVersionString
              + " to run the application! Current version is " + javaVersionString +".";
      } else if (maxVersion > 0) {
        msg = "You need at most a Java Runtime Environment " + maxVersionString
              + " to run the application! Current version is " + javaVersionString +".";
      }
      // Caught in main and shown as the dialog message.
      throw new RuntimeException(msg);
    }
    return vmVersion;
  }

  /**
   * Try to copy none applicable update files (like the exe or files, thats are in use).
   * After copy the update directory will be cleaned.
   *
   * @param workingDir    the working directory
   * @param updateVersion the version string of the available update
   */
  static void copyDeferredUpdatesAndCleanUpdateDir(Path workingDir, String updateVersion) {

    Path updateDir = getUpdateDirectory(workingDir, updateVersion);

    // while there are deferred updates
    while (DEFERRED_UPDATES.size() > 0) {

      // sleep 3 seconds
      try {
         Thread.sleep(3000);
      } catch (InterruptedException ie) {
         // ignore.
       }
      // try to copy deferred files
      Iterator<Path> i = DEFERRED_UPDATES.listIterator();
      while (i.hasNext()) {
        Path fUpdate = i.next();
        Path fTarget = workingDir.resolve(fUpdate.getFileName());
        LOG.log(Level.INFO, "Try to execute deferred update for " + fUpdate + ".");
        try {
          // The old target is deleted first. If this or the copy fails because the file is locked,
          // the entry stays in the list for the next round.
          Files.deleteIfExists(fTarget);
          LauncherFileUtils.copyFile(updateDir, workingDir, fUpdate);
          // remove the copied file from execution list
          i.remove();
        } catch (IOException ioe) {
            LOG.info("Unable to execute deferred update for " + fUpdate + "(Could not delete or copy file " + ioe.getMessage() + "). Will try again later.");
         }
      }
    }

    LOG.info("Sucessfully executed all deferred updates.");

    // Reached only once the list is empty, so the update directory is never removed while a file
    // in it is still waiting.
    removeUpdateDirAndUpdateInfo(workingDir, updateDir);

  }

  /**
   * Copy the update files to the working directory.<br>
   * Copy the files<br>
   * <code>
   * - all files from the update directory to the working directory<br>
   * - no files from the working directory to the update directory<br>
   * - folders and their files from the update directory to the working directory<br>
   * </code>
   * <br>
   * Folders in the working directory, that starts with 'JRE' will not be deleted.<br>
   * Application installer 'gtfd.exe' will be copied deferred!<br>
   *
   * @param workingDir    the working directory
   * @param updateVersion the version string of the available update
   * @param jarName       the name of the jar file, without path
   */
  static void copyUpdate(Path workingDir,  String updateVersion, final String jarName) {

    Path updateDir = getUpdateDirectory(workingDir, updateVersion);

    // Cleans first so files dropped from the new version do not survive. Afterwards only the
    // update directory and JRE folders remain as directories for the copy below.
    cleanWorkingDir(workingDir, updateDir, jarName);

    LOG.info("copy update bundle from '" + updateDir + "' to '" + workingDir);

    try (DirectoryStream<Path> stream = Files.newDirectoryStream(updateDir)) {

      // for all files in installation/update folder
      stream.forEach(  file -> {
        /**
         * copy all subdirectories except the update directory and all files in the distribution folder<br>
         * exception are:<br>
         * - Application Distribution Jar will not overwritten<br>
         * - The Application Installer/Updater 'gtfd.exe' will be copied deferred!<br>
         * - Any Embedded JRE 'JRExyz' will not deleted or overwritten<br>
         */
        String fileName = file.getFileName().toString();
        if (jarName.equals(fileName)) {
          // don't try to copy the jar file, it is locked and maybe in use.
        }   else if (EXE_FILE_NAME.equals(fileName)) {
            // File is possibly locked. Copy deferred to prevent any file locking errors
          DEFERRED_UPDATES.add(file);
        } else if (Files.isDirectory(file) && fileName.toLowerCase().startsWith("jre")) {
          // embedded jre
          if (!Files.exists(workingDir.resolve(fileName))) {
            // an embedded jre will only copied, if not exits and never be deleted
            LauncherFileUtils.copyDirectoryRecursiv(updateDir,  workingDir, file);
          }
        } else if (Files.isDirectory(file)) {
          // Ordinary directories were removed by cleanWorkingDir, so the recursive copy creates
          // them fresh.
          LauncherFileUtils.copyDirectoryRecursiv(updateDir,  workingDir, file);
        } else if (!file.equals(updateDir)) {
          LauncherFileUtils.copyFileConvertExceptions(updateDir, workingDir, file);
        }
      });

    } catch (IOException e) {
      // Only a failure to list the update directory arrives here. Copy errors inside the loop are
      // already RuntimeExceptions and pass straight through.
      throw new RuntimeException("Error while copy update from '" + updateDir + "' to '" + workingDir + "'", e);
    }

  }

  /**
   * Delete all jre folders in the working directory, expect the jre folder that is used to launch the application.
   * If none embedded jre is used, nothing will be deleted.
   *
   * @param workingDir    application working directory
   */
  static void deleteOldJres(Path workingDir) {

    /**
     * The folder of the embedded JRE.
     * If <code>null</code> or empty, there is no embedded JRE and no folder will be deleted.
     */
    String currentJreFolder = System.getProperty("java.jre.folder");

    // Without the property nothing is deleted, so a launch on a system JRE keeps every jre folder.
    if (currentJreFolder != null && currentJreFolder.length() > 0) {
      LOG.info("embedded JRE folder '" + currentJreFolder + "'");
      try (DirectoryStream<Path> stream1 = Files.newDirectoryStream(workingDir)) {

        // for all files in installation directory
        stream1.forEach(file -> {

          String fileName = file.getFileName().toString().toLowerCase();
          // Names are compared ignoring case, so "JRE8" and "jre8" count as the same folder. Only
          // directories starting with "jre" are candidates.
          if (Files.isDirectory(file) && fileName.startsWith("jre") && !fileName.equalsIgnoreCase(currentJreFolder)) {
              LOG.info("Delete obsolete jre '" + file + "'");
              LauncherFileUtils.deleteDirectoryRecursiv(file);
          }
        });
      } catch (IOException e) {
        // Only listing failures are caught here. An error while deleting a folder is a
        // RuntimeException and aborts the start.
        LOG.log(Level.SEVERE, "Unable to delete obsolete jre '" + currentJreFolder + "'", e);
      }
    }
  }
  /**
   * Read relative paths to all jar files and adds them to the system class loader.
   */
  static void expandClasspath(Path workingDir) {

    Path classpath = workingDir.resolve(CLASSPATH_FILE_NAME);
    LOG.info("Read classpath from '" + classpath + "'");
    try (BufferedReader br = new BufferedReader(new FileReader(classpath.toFile()))) {
      String line;
      while ((line = br.readLine()) != null) {
        // Each line is resolved against the working directory, so an empty line resolves to the
        // working directory itself.
        addFileToClasspath(workingDir.resolve(line));
      }
    } catch (FileNotFoundException e) {
      throw new RuntimeException("Can not find classpath info file '" + classpath + "'", e);
    } catch (IOException e) {
      throw new RuntimeException("Error reading classpath info file '" + classpath + "'", e);
    }
  }

  /**
   * Check if an update is available.
   *
   * @param workingDir    the working directory
   *
   * @return the version string or <code>null</code>, if none update is available
   */
  static String getUpdateVersion(Path workingDir) {

    Path updateInfo = workingDir.resolve(READY_FOR_UPDATE_FILE_NAME);

    String updateVersion = null;
    // check for update
    if (updateInfo.toFile().exists()) {
      // fileRead returns null when the file can't be read, which the caller treats as no update.
      updateVersion = LauncherFileUtils.fileRead(updateInfo);
      LOG.info("found downloaded update '" + updateVersion + "'");
    } else {
      LOG.info("no downloaded update available");
    }
    return updateVersion;
  }

  /**
   * Converts the version string to an long, that is expanded to specific length.<br>
   * Example: 1.8.0_151 = 001008000151 to use for simple compare as long
   * @param version the version string
   * @return the expanded version, or -1 if the version is <code>null</code> or empty
   */
  static long versionToLong(String version) {
    if (version == null || version.length() == 0) {
      return -1;
    }
    // lookingAt only needs a matching prefix, so suffixes like "-ea" or "+9" are ignored. A string
    // that does not start with a digit throws below.
    Matcher m = VERSION_PATTERN.matcher(version);
    String expandedVersion = "";
    if (m.lookingAt()) {
      // Four groups of three digits give at most 12 digits, well inside long range. A missing
      // group counts as 000.
      for (int i=1;i<=4;i++) {
        expandedVersion += expandString(m.group(i));
      }

      // The parse drops leading zeros, which keeps the ordering because every value has the same
      // 12-digit layout.
      return Long.parseLong(expandedVersion);

    } else {
      throw new RuntimeException("Wrong format for version number '" + version + "'. Must be like '1.3.2_123'");
    }
  }

  /**
   * Insert a new url (file or directory) to the SystemClassLoader.
   * This dirty hack is used to manipulate the Classpath at runtime.
   *
   * @param f  new file or directory entry to put on classpath
   */
  private static void addFileToClasspath(Path f) {
    LOG.info("Add file '" +  f + "' to classpath");
    // Checked while collecting, so a missing entry fails before any class is loaded.
    if (!f.toFile().exists()) {
      throw new RuntimeException("Unable to find file '" + f  + "'");
    }
    try {
      // Nothing is added to the system class loader here. The URLs take effect only when
      // startApplication builds its own loader from this list.
      CLASSPATH.add(f.toUri().toURL());
    } catch (Throwable t) {
      throw new RuntimeException("Error, could not add URL to system classloader", t);
    }
  }

  /**
   * If the application is running there should be a listener on localhost port 63875.
   * If the application is allready running, exit the launcher application.
   */
  private static void checkForRunningApp() {

    // if there is allready a running application
    try (Socket socket = new Socket()) {
      // try to connect with 100ms timeouts
      socket.setSoTimeout(100);
      // A successful connect within 100 ms means something already listens on this port, and the
      // launcher exits without starting a second instance. A refused connection or a timeout lets
      // the start go on.
      socket.connect(new InetSocketAddress("localhost", 63875), 100);
      LOG.info("application is allready running.");
      System.exit(0);
    } catch (IOException e) {
      // ignore - to start application.
    }
  }

  /**
   * Cleans the working directory of old version files.<br>
   * Keeps
   * - the distribution jar
   * - the folder <JRE.*> (embedded Java)
   * - the application installer/updater EXE (exe)
   * - the update directory
   * - the downloaded update info file (in use for update)
   * - the uninstaller files
   *
   * @param workingDir  the working directory
   * @param updateDir   the update directory inside the working directory
   * @param jarName     the name of the jar file, without path
   */
  private static void cleanWorkingDir(Path workingDir, final Path updateDir, final String jarName) {
    LOG.info("clean working directory '" + workingDir + "'");
    // delete all files and directories in the working directory, that are not needed for the update.
    try (DirectoryStream<Path> stream2 = Files.newDirectoryStream(workingDir)) {
      stream2.forEach(file -> {
        String fileName = file.getFileName().toString();

        // Keeps the update directory and every directory whose name starts with "jre" in any case.
        // All other directories are removed with their content.
        if (Files.isDirectory(file) && !file.equals(updateDir) && !file.getFileName().toString().toLowerCase().startsWith("jre")) {
          LauncherFileUtils.deleteDirectoryRecursiv(file);
        } else if (!Files.isDirectory(file)
                   && !fileName.equals(jarName)
                   && !fileName.equals(EXE_FILE_NAME)
                   && !fileName.equals(READY_FOR_UPDATE_FILE_NAME)
                   && !fileName.startsWith(UNINSTALLER_PREFIX)) {
          LOG.fine("Delete '" + file + "'");
          try {
            Files.delete(file);
          } catch (IOException e) {
            // Thrown from inside the loop, so cleanup stops at the first file that can't be
            // deleted, and files already deleted stay deleted.
            throw new RuntimeException(
                "Error installing an update. Can't delete the file '" + file + "'. "
                + "Please make sure that GTask for Desktop is not running and that "
                + "you got writ permission to the installation folder!");
          }
        }
      });
    } catch (IOException e) {
      throw new RuntimeException("Error installing an update. Can't delete the files of the curent application version. " +
                                 "Please make sure that GTask for Desktop is not running and that you got write permission to the installation folder!", e);
    }
  }

  /**
   * Adds zeros at the start of the string.
   * Used for simple compare version numbers.
   *
   * @param s String to extend zeros to
   * @return  the number without leading '.' or '_', padded with zeros to at least 3 chars,
   *          or "000" if <code>s</code> is <code>null</code>
   */
  private static String expandString(String s) {
    if (s== null) {
      return "000";
    }
    // Strips the separator captured with groups 2 to 4. Example: ".8" gives "008", "_151" gives
    // "151".
    if (s.startsWith(".") || s.startsWith("_")) {
       s = s.substring(1);
    }
    while (s.length() < 3) {
      s = "0" + s;
    }
    return s;
  }

  /**
   * Returns the filename of the jar.
   *
   * @return the name of the jar file, without path
   */
  private static String getJarName() {
    String resource = Launcher.class.getName().replace('.', '/') + ".class";

    // Relies on the class being loaded from a jar, with a path like
    // "file:/dir/name.jar!/de/welrovan/Launcher.class". Without a '!', as when run from a classes
    // directory, the substring below throws.
    String path = Launcher.class.getClassLoader().getResource(resource).getPath();
    LOG.fine("Path of starter class is '" + path + "'");
    String pathToJar = path.substring(0, path.indexOf('!'));

    // Keeps only the part after the last '/', e.g. "name.jar".
    String jarName = pathToJar.substring(pathToJar.lastIndexOf('/') + 1);

    LOG.info( "jar name is '" + jarName + "'");

    return jarName;
  }

  /**
   * Returns a <code>Path</code> to the directory for the downloaded application Update,
   * inside the working directory.
   *
   * @param workingDir      the working directory
   * @param updateVersion   The version of the update.
   */
  private static Path getUpdateDirectory(Path workingDir, final String updateVersion) {
    // Example: version "2.1" resolves to "update_2.1" inside the working directory.
    return workingDir.resolve("update_" + updateVersion);
  }
  /**
   * Return the working directory of the application
   */
  private static Path getWorkingDir() {
    String userDir = System.getProperty("user.dir");
    LOG.info("working directory is: " + userDir);

    if (userDir == null) {
      throw new RuntimeException("Could not detect the aplications working directory from system property 'user.dir'!");
    }
    return FileSystems.getDefault().getPath(userDir);
  }
  /**
   * Delete the update directory and the update info file from installation directory.
   *
   * @param workingDir    the working directory
   * @param updateDir     the update directory inside the installation directory
   */
  private static void removeUpdateDirAndUpdateInfo(Path workingDir, Path updateDir) {

    LOG.info( "cleanup update directory '" + updateDir + "'");
    Path updateInfo = workingDir.resolve(READY_FOR_UPDATE_FILE_NAME);

    // This throws on failure, which ends the thread before the info file is deleted.
    LauncherFileUtils.deleteDirectoryRecursiv(updateDir);
    LOG.info( "Remove update info file '" + updateInfo + "'");
    try {
      Files.delete(updateInfo);
    } catch (IOException e) {
      LOG.severe("Unable to delete the update info file '" + updateInfo + "'");
    }
  }

  /**
   * Start the real application.
   * <pre>
   * de.velvelor.application.AppStarter.main(new String[]{" "});
   * </pre>
   */
  private static void startApplication() {
    try {
      // The parent is the launcher's loader, so classes it can already see are taken from there
      // first. Only the rest come from the listed entries.
      ClassLoader loader = new URLClassLoader(CLASSPATH.toArray(new URL[0]), Launcher.class.getClassLoader());
      // Set so code that loads through the context class loader, such as ServiceLoader lookups,
      // also sees the listed entries.
      Thread.currentThread().setContextClassLoader(loader);
      Class<?>  starterClass  = Class.forName(STARTER_CLASS, true, loader);
      Method    mainMethod    = starterClass.getMethod("main", String[].class);

      // Wrapped in an Object array so the String array is passed as the single main argument
      // rather than spread as varargs. Exceptions from the application's main arrive as
      // InvocationTargetException.
      mainMethod.invoke(null, new Object[]{new String[] {" " }});
    } catch (ClassNotFoundException |
             IllegalAccessException |
             NoSuchMethodException |
             SecurityException |
             IllegalArgumentException |
             InvocationTargetException e) {
      throw new RuntimeException("Unable to start application: " + e.getMessage(), e);
    }
  }
}
