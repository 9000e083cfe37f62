/*
 * Shared error helpers that render stack traces as text, log an error and show it in a popup, and
 * strip reflection wrappers from exceptions. Display is routed onto the JavaFX application thread.
 */
package de.velvelor.base.error;

import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.util.XFXUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// -------------------------------------------------------------
public class ErrorUtils {

    private static final Log LOG = LogFactory.getLog(ErrorUtils.class);

    // -------------------------------------------------------------
    public static String getStacktraceString(Throwable t) {
        final var sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    // -------------------------------------------------------------
    public static void logAndShow(Throwable e, AbstractResource message) {
        // The null is passed as the varargs array itself, so getString receives a null array
        // rather than an array holding null.
        logAndShow(e, message, (Object[]) null);
    }

    // -------------------------------------------------------------
    public static void logAndShow(Throwable e, AbstractResource message, Object... messageParams) {
        // The message is resolved twice with the same params, once for the log entry and once for
        // the popup.
        LOG.error(message.getString(messageParams), e);
        show(message.getString(messageParams), e);
    }

    // -------------------------------------------------------------
    public static void show(String message, Throwable t) {
        assert message != null;

        // Off the FX thread, the same method is resubmitted through XFXUtils.runAndWait; if that
        // fails or is interrupted, the error is only logged and no popup appears.
        if (!Platform.isFxApplicationThread()) {
            try {
                XFXUtils.runAndWait(() -> show(message, t));

            } catch (ExecutionException | InterruptedException e) {
                LOG.error("Can't open error popup!", e);
            }

            return;
        }

        new ErrorPopup(message, t).showAndWait();
    }

    // -------------------------------------------------------------
    public static Throwable unwrap(Throwable t) {
        // Peels nested wrappers, e.g. an UndeclaredThrowableException around an
        // InvocationTargetException around an IOException yields the IOException; a wrapper whose
        // cause is null yields null.
        while (t instanceof UndeclaredThrowableException || t instanceof InvocationTargetException) {
            t = t.getCause();
        }
        return t;
    }

}
