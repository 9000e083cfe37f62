package de.velvelor.base.util;

import org.apache.commons.logging.Log;

/**
 * Logging with a level chosen at run time.
 */
public final class XLogUtils {

	/**
	 * The log levels used by the pretty log methods.
	 */
	public enum LogLevel {
		DEBUG, INFO
	}

	/**
	 * Whether the given level is enabled for the log.
	 * 
	 * @param log   the log
	 * @param level the level
	 * @return <code>true</code> if messages of the level are logged
	 */
	public static boolean isLevelEnabled(final Log log, final LogLevel level) {
		switch (level) {
		case DEBUG:
			return log.isDebugEnabled();
		case INFO:
			return log.isInfoEnabled();
		default:
			throw new IllegalArgumentException("Unknown log level '" + level + "'");
		}
	}

	/**
	 * Logs the message with the given level.
	 * 
	 * @param log     the log
	 * @param level   the level
	 * @param message the message
	 */
	public static void log(final Log log, final LogLevel level, final Object message) {
		switch (level) {
		case DEBUG:
			log.debug(message);
			break;
		case INFO:
			log.info(message);
			break;
		default:
			throw new IllegalArgumentException("Unknown log level '" + level + "'");
		}
	}

	private XLogUtils() {
		// stop initialisation
	}

}
