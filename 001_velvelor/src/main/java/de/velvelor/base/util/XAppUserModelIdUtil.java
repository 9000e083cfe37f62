package de.velvelor.base.util;

import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.WString;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sets the Windows AppUserModelID of the current process through a direct JNA
 * mapping of <code>shell32</code>.
 */
public class XAppUserModelIdUtil {

    /**
     * Read and written only inside the synchronized initialize(), so shell32 is registered at most
     * once.
     */
    private static boolean initialized = false;

    private static final Log LOG = LogFactory.getLog(XAppUserModelIdUtil.class);

    /**
     * Sets the AppUserModelID for the current process.
     * 
     * @param appId the name of the app to use as AppUserModelID
     * @return <code>true</code> if setting was successful <code>false</code> otherwise
     */
    public static boolean setAppUserModelId(String appId) {
        // Errors such as an UnsatisfiedLinkError, raised when shell32 cannot be bound, are logged
        // and reported as false instead of propagating. A return of 0 is the HRESULT S_OK.
        try {
            initialize();
            return SetCurrentProcessExplicitAppUserModelID(new WString(appId)).longValue() == 0;
        } catch (Error e) {
            LOG.error("Error while setting appUserModelId!", e);
            return false;
        }
    }

    /** Registers the native method. */
    private static synchronized void initialize() {
        if (!initialized) {
            // Binds this class's native methods to shell32. It must run before the native call
            // below.
            Native.register("shell32");
            initialized = true;
        }
    }

    /** Sets an explicit App User Model ID for this process. */
    private static native NativeLong SetCurrentProcessExplicitAppUserModelID(WString appID);
}
