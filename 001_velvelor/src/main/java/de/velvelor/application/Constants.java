/*
 * Holds application-wide constants. The license file and log folder paths are built from the home
 * folder, and the home folder comes from the user.home system property.
 */
package de.velvelor.application;

import de.velvelor.base.db.DbSchemaVersion;

import java.io.File;

public interface Constants {

	/**
	 * For example, with user.home set to /home/u on Unix, this is /home/u/.gtfd.
	 */
	public static final String APP_HOME        = System.getProperty("user.home") + File.separator + ".gtfd";

	public static final DbSchemaVersion DB_SCHEMA_VERSION = new DbSchemaVersion("1.0");

	public static final String LICENSE_PATH = APP_HOME + File.separator + "license.txt";

	public static final String LOG_HOME = APP_HOME + File.separator + "log";

	public static final String PREFERENCE_ROOT_NODE_NAME = "gtfd";

	public static final String PUBLIC_KEY_RESOURCE_PATH = "/key/public.key";

	public static final String WEB_PAGE_URL = "http://www.product-site.example";

	public static final String WEB_PAGE_DOWNLOAD_URL = WEB_PAGE_URL + "/index.php?page=download";

    public static final String TIME_FORMAT = "HH:mm";
}
