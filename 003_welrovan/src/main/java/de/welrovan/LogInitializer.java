package de.welrovan;

import java.io.File;
import java.io.IOException;
import java.util.logging.LogManager;

/**
 * Sets up java.util.logging once per JVM.
 */
public class LogInitializer {
  public static boolean initialized = false;

  private static final String LOG_HOME =
          System.getProperty("user.home") + File.separator + ".gtfd" + File.separator + "log";

  /**
   * Initialize the application logging. This call is idempotent.
   */
  public static void init() {

    if (initialized) {
      return;
    }

    // first reset the log manager
    LogManager.getLogManager().reset();

    // try to create directory for log files, if it not exists
    File f = new File(LOG_HOME);
    // A missing log directory is only reported, and startup continues.
    if (!f.exists() && !f.mkdirs()) {
      System.out.println("Unable to create log directory '" + LOG_HOME + "'!");
    }

    try {
      System.out.println("Read log configuration from: '" + System.getProperty("java.util.logging.config.file") + "'");
      // After the reset above, this configuration replaces all handlers.
      LogManager.getLogManager().readConfiguration();
    } catch (SecurityException | IOException e) {
      System.out.println("Unable to read log configuration file!");
      e.printStackTrace();
    }

    // Set even when reading the configuration failed, so later calls do not retry.
    initialized = true;
  }
}
