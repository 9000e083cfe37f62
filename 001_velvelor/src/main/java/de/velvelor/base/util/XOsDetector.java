package de.velvelor.base.util;

/**
 * The XOsDetector class.
 */
public class XOsDetector {

	/**
	 * the operating system
	 */
	public enum OperationSystemEnum {
		/** AIX */
		AIX,
		/** LINUX */
		LINUX,
		/** MAC */
		MAC,
		/** SOLARIS */
		SOLARIS,
		/** UNIX */
		UNIX,
		/** WINDOWS */
		WINDOWS,
		/** WINDOWS10 */
		WINDOWS10,
		/** UNKNOWN */
		UNKNOWN
	}

	/**
	 * the operating system
	 */
	private static final String OS = System.getProperty("os.name").toLowerCase();

	/**
	 * gets the operating system
	 * 
	 * @return the operating system
	 */
	public static OperationSystemEnum getOs() {
		OperationSystemEnum os = null;
		if (XOsDetector.isAix()) {
			os = OperationSystemEnum.AIX;
		} else if (XOsDetector.isLinux()) {
			os = OperationSystemEnum.LINUX;
		} else if (XOsDetector.isMac()) {
			os = OperationSystemEnum.MAC;
		} else if (XOsDetector.isSolaris()) {
			os = OperationSystemEnum.SOLARIS;
		} else if (XOsDetector.isWindows10()) {
			os = OperationSystemEnum.WINDOWS10;
		} else if (XOsDetector.isWindows()) {
			os = OperationSystemEnum.WINDOWS;
		} else {
			os = OperationSystemEnum.UNKNOWN;
		}

		return os;
	}

	/**
	 * checks if we are on AIX
	 * 
	 * @return true if we are on AIX
	 */
	public static boolean isAix() {
		return (OS.indexOf("aix") >= 0);
	}

	/**
	 * checks if we are on linux
	 * 
	 * @return true if we are on linux
	 */
	public static boolean isLinux() {
		return (OS.indexOf("nux") >= 0);
	}

	/**
	 * checks if we are on a mac
	 * 
	 * @return true if we are on a mac
	 */
	public static boolean isMac() {
		return (OS.indexOf("mac") >= 0);
	}

	/**
	 * checks if we are on solaris
	 * 
	 * @return true if we are on solaris
	 */
	public static boolean isSolaris() {
		return (OS.indexOf("sunos") >= 0) || (OS.indexOf("solaris") >= 0);
	}

	/**
	 * checks if we are on a unix
	 * 
	 * @return true if we are on a unix
	 */
	public static boolean isUnix() {
		return (OS.indexOf("nix") >= 0);
	}

	/**
	 * checks if we are on windows
	 * 
	 * @return true if we are on windows
	 */
	public static boolean isWindows() {
		return (OS.indexOf("win") >= 0);
	}

	/**
	 * checks if we are on windows 10
	 * 
	 * @return true if we are on windows 10
	 */
	public static boolean isWindows10() {
		return (OS.indexOf("windows 10") >= 0);
	}

	/**
	 * Default constructor
	 */
	private XOsDetector() {
	}

}
