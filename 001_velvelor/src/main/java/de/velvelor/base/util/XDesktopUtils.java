package de.velvelor.base.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Opens the browser or the mail program through {@link Desktop}.
 */
public final class XDesktopUtils {

	private static final Log LOG = LogFactory.getLog(XDesktopUtils.class);

	/**
	 * Opens the URI in the default browser.
	 * 
	 * @param uri the URI
	 * @return <code>false</code> if the desktop can not browse
	 */
	public static boolean browse(final URI uri) {
		if (!isSupported(Desktop.Action.BROWSE)) {
			LOG.warn("Browsing is not supported, unable to open '" + uri + "'");
			return false;
		}
		return call(() -> Desktop.getDesktop().browse(uri), "Unable to open '" + uri + "' in the browser");
	}

	/**
	 * Opens the URI in the default browser.
	 * 
	 * @param uri the URI as string
	 * @return <code>false</code> if the URI is invalid or the desktop can not browse
	 */
	public static boolean browse(final String uri) {
		try {
			return browse(new URI(uri));
		} catch (URISyntaxException e) {
			LOG.error("Invalid URI '" + uri + "'", e);
			return false;
		}
	}

	/**
	 * @return whether the desktop can open a browser
	 */
	public static boolean isBrowseSupported() {
		return isSupported(Desktop.Action.BROWSE);
	}

	/**
	 * Opens the mail program with the <code>mailto:</code> URI.
	 * 
	 * @param uri the <code>mailto:</code> URI
	 * @return <code>false</code> if the desktop can not mail
	 */
	public static boolean mail(final URI uri) {
		if (!isSupported(Desktop.Action.MAIL)) {
			LOG.warn("Mail is not supported, unable to open '" + uri + "'");
			return false;
		}
		return call(() -> Desktop.getDesktop().mail(uri), "Unable to open the mail program with '" + uri + "'");
	}

	/**
	 * Makes the desktop call on a thread of its own: on Linux it never returns when made on the JavaFX thread
	 * (GTK's <code>gtk_show_uri</code> under JavaFX's own GTK loop). A failure of the call is logged.
	 */
	private static boolean call(final DesktopCall desktopCall, final String failureMessage) {
		final Thread thread = new Thread(() -> {
			try {
				desktopCall.run();
			} catch (IOException | RuntimeException e) {
				LOG.error(failureMessage, e);
			}
		}, "desktop-call");
		thread.setDaemon(true);
		thread.start();
		return true;
	}

	private interface DesktopCall {
		void run() throws IOException;
	}

	private static boolean isSupported(final Desktop.Action action) {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
	}

	private XDesktopUtils() {
		// stop initialisation
	}

}
