/*
 * Reads JVM system properties once, at class load, into public constants: the resource folder,
 * which falls back to the user.dir directory when resource.folder is unset, and a debug flag.
 */
package de.velvelor.application.properties;

import de.velvelor.base.util.XStringUtils;

import java.io.File;

/**
 * System properties. Get properties from command line.
 */
@SuppressWarnings("javadoc")
public class SystemProperties
{
    public static final File RESOURCE_FOLDER   = resourceFolder();
    public static final boolean USE_TO_STRING_DEBUG = getBoolean("use.to.string.debug");

    private static boolean getBoolean(final String key)
    {
        String value = System.getProperty(key);
        // True only when the property value is exactly "1" or "true"; an unset property or another
        // spelling such as "TRUE" gives false.
        return XStringUtils.isNotEmpty(key) && ("1".equals(value) || "true".equals(value));
    }

    private static File resourceFolder()
    {
        String resourceFolder = System.getProperty("resource.folder");
        if (resourceFolder != null)
        {
            return new File(resourceFolder);
        }
        return new File(System.getProperty("user.dir"));
    }
}
