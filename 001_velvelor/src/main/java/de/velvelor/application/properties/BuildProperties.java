/*
 * Loads the build.properties resource once, when the class is first used, into one shared
 * Properties object and exposes its entries through static getters. The version entry is parsed
 * into an AppVersion only on the first getVersion call and kept for later calls.
 */
package de.velvelor.application.properties;

import de.velvelor.application.AppVersion;
import de.velvelor.base.error.Emergency;

import java.io.IOException;
import java.util.Properties;

/**
 * Application build properties.
 */
@SuppressWarnings("javadoc")
public class BuildProperties
{
    private static final Properties PROP                    = new Properties();
    private static final String     PROP_APP_NAME           = "app.name";
    private static final String     PROP_APP_USER_MODEL_ID  = "app.userModelId";
    private static final String     PROP_BUILD_DATE         = "build.date";
    private static final String     PROP_VERSION            = "version";
    private static final String     RESOURCE_PATH           = "properties/build.properties";
    private static AppVersion version;

    static
    {
        try
        {
            // The resource is looked up on the class path through this class's loader. A read
            // failure is handed to Emergency.now together with the resource path and the cause.
            PROP.load(BuildProperties.class.getClassLoader().getResourceAsStream(RESOURCE_PATH));
        }
        catch (IOException e)
        {
            Emergency.now("Unable to load build properties from '" + RESOURCE_PATH + "'", e);
        }
    }

    public static String getAppName()
    {
        return PROP.getProperty(PROP_APP_NAME);
    }

    public static String getAppUserModelId()
    {
        return PROP.getProperty(PROP_APP_USER_MODEL_ID);
    }

    public static String getBuildDate()
    {
        return PROP.getProperty(PROP_BUILD_DATE);
    }

    public static AppVersion getVersion()
    {
        // Parsed on the first call only; later calls return the same cached AppVersion.
        if (version == null)
        {
            String versionString = PROP.getProperty(PROP_VERSION);
            // A version entry that still holds the literal token @app.version@ is parsed as 0.0.1
            // instead.
            if ("@app.version@".equals(versionString))
            {
                versionString = "0.0.1";
            }
            version = new AppVersion(versionString);
        }
        return version;
    }
}
