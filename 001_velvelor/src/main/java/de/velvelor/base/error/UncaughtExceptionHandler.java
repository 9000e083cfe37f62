/*
 * Installs one JVM-wide default handler that logs each uncaught exception and shows it in the
 * error popup. Exceptions are skipped, and only logged at debug level, when their exact type and a
 * class and method found anywhere in their stack trace match an ignore entry.
 */
package de.velvelor.base.error;

import de.velvelor.application.i18n.Messages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// -------------------------------------------------------------
public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Matches an exact exception class, not its subclasses, plus a stack frame's fully qualified
     * class name and method name.
     */
    private static class IgnoreEntry {
        Class<? extends Throwable> t;
        String className;
        String methodName;

        // -------------------------------------------------------------
        public IgnoreEntry(Class<? extends Throwable> t, String className, String methodName) {
            this.t = t;
            this.className = className;
            this.methodName = methodName;
        }
    }

    // exceptions that are only logged at debug level and not shown
    private static final IgnoreEntry IGNORES[] = {
        new IgnoreEntry(IndexOutOfBoundsException.class, "javafx.scene.control.MultipleSelectionModelBase", "clearAndSelect"),
    };

    private static final UncaughtExceptionHandler INSTANCE = new UncaughtExceptionHandler();
    private static final Log LOG = LogFactory.getLog(UncaughtExceptionHandler.class);

    // -------------------------------------------------------------
    public static void register() {
        // Replaces any previous default handler; threads that have their own handler keep using
        // it.
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
    }

    // -------------------------------------------------------------
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Runs on the thread that failed; logAndShow moves the popup onto the FX thread itself.
        if (!ignore(e)) {
            ErrorUtils.logAndShow(e, Messages.GENERAL_ERROR_MESSAGE);
        }
    }

    // -------------------------------------------------------------
    private boolean contains(StackTraceElement[] stack, String fullQualifiedClassName, String methodName) {

        for (final var e : stack) {
            // Any frame in the whole stack can match, not only the top one.
            if (e.getClassName().equals(fullQualifiedClassName) && e.getMethodName().equals(methodName)) {
                return true;
            }
        }

        return false;
    }

    // -------------------------------------------------------------
    private boolean ignore(Throwable t) {

        for (final var i : IGNORES) {
            // Only the top-level exception is checked; its causes are not inspected.
            if (i.t == t.getClass() && contains(t.getStackTrace(), i.className, i.methodName)) {
                LOG.debug("Ignoring exception '" + t.getClass() + "' in '" + i.className + "." + i.methodName + "()'", t);
                return true;
            }
        }

        return false;
    }
}
