package de.velvelor.google.dialog;

import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.application.i18n.Labels;
import de.velvelor.application.i18n.Messages;
import de.velvelor.base.dialog.AbstractDialogPm;
import de.velvelor.base.dialog.AbstractView;
import de.velvelor.base.http.HttpClientFactory;
import de.velvelor.base.util.XFXUtils;
import de.velvelor.google.service.IGoogleTaskService;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.scene.Parent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLInputElement;

/**
 * This class displays a web page to obtain at first an authorization code. This
 * code can be used to get the required access and refresh tokens.
 */
public class AuthorizationView extends
		AbstractView<AbstractDialogPm.VoidPm> {

	private static final Log LOG = LogFactory.getLog(AuthorizationView.class
			.getName());

	/**
	 * The single %s takes the localized error message.
	 */
	private static final String ERROR_PAGE = "<html><body style=\"text-align:center\"><br /><br /><br /><br /><br />%s</body></html>";

	private final IGoogleTaskService googleTaskService;
	private final AuthenticationCodeSocketServer socketServer;

	private final String user;

	private boolean result;
	private WebEngine webEngine;

	/**
	 * Create and initialize. Does not show the view yet.
	 * 
	 * @param user
	 *            the user's name to which this authentication belongs
	 * @param owner
	 *            the owner (all necessary processing is modal to the owner)
	 */
	public AuthorizationView(final String user,
			final AbstractView<?> owner) {
		super(null, owner);

		googleTaskService = ServiceFactory.instance()
				.createGoogleTaskService();

		// create a socket server on the redirect port
		socketServer = new AuthenticationCodeSocketServer(IGoogleTaskService.REDIRECT_PORT);

		assert (user != null);
		this.user = user;

		// define title
		stage.setTitle(Labels.AUTHORIZATIONVIEW_TITLE.getString());

		// kill server thread
		stage.setOnHiding(event -> socketServer.kill());
	}

	/**
	 * Show auhentication dialog and wait for the user to close the dialog. Also
	 * show web page of authentication service.
	 * 
	 * @return <code>true</code> if the requested request was successfully
	 *         authorized
	 */
	public boolean showAndGetResult() {
		// Replaces the process-wide default cookie handler with an empty one, so cookies from an
		// earlier authorization in this process are not reused.
		CookieHandler.setDefault(new CookieManager());

		// The proxy system properties apply only while the dialog is open. resetProxy clears all
		// four unconditionally, even when no proxy was configured.
		initializeProxy();
		// The server must be listening before the page redirects to the redirect port. A thread
		// can be started only once, so this method must not be called twice on the same view.
		socketServer.start();
		// Blocks until the stage closes, either by the user or after a successful authorization.
		// Hiding the stage kills the socket server.
		showAndWait();
		resetProxy();

		// webEngine was set in createRoot during construction. This stops any page load still in
		// progress.
		webEngine.getLoadWorker().cancel();

		// False if the dialog was closed before a code was processed, or if authorizeUser failed.
		return result;
	}

	@Override
	protected Parent createRoot() {
		final WebView webView = new WebView();
		webEngine = webView.getEngine();

		// Listeners are attached before load, so state changes of the first page are seen.
		webEngine.getLoadWorker().stateProperty()
				.addListener(new HtmlPostProcessor(webEngine, user));
		webEngine.getLoadWorker().exceptionProperty()
				.addListener(new HttpErrorHandler(webEngine));

		webEngine.load(googleTaskService.getAuthorizationUrl());

		return webView;
	}

	private void initializeProxy() {
		final HttpHost proxy = HttpClientFactory.getHttpApplicationProxy();

		LOG.info("configure proxy: " + proxy);
		if (proxy != null) {
			// HTTP and HTTPS both use the same proxy host and port.
			System.setProperty("http.proxyHost", proxy.getHostName());
			System.setProperty("http.proxyPort",
					Integer.toString(proxy.getPort()));

			System.setProperty("https.proxyHost", proxy.getHostName());
			System.setProperty("https.proxyPort",
					Integer.toString(proxy.getPort()));
		}
	}

	private void resetProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");

		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/**
	 * Socket server that authorizes the user when an authorization code has
	 * come in.
	 */
	private class AuthenticationCodeSocketServer extends
			AbstractAuthorizationCodeSocketServer {

		/**
		 * Start a socket server.
		 * 
		 * @param port
		 *            the port of the socket
		 */
		public AuthenticationCodeSocketServer(final int port) {
			super(port);
		}

		@Override
		protected void processAuthorizationCode(final String code) {
			// A null code is ignored and the dialog stays open. The server thread has already
			// finished its single connection, so no further code can arrive.
			if (code != null) {
				try {
					googleTaskService.authorizeUser(user, code);
					// Set before closing, so showAndGetResult returns true once showAndWait ends.
					result = true;
					// Called from the socket thread, so closing is handed to the JavaFX thread.
					// Closing hides the stage, which also kills the server.
					XFXUtils.runAndWait2(() -> close()); // will stop thread

				} catch (final IOException e) {
					LOG.error("Unable to authorize user.", e);

					final String html = String.format(ERROR_PAGE,
							Messages.ERROR_CONNECTING_TO_HOST
									.getString(e.getMessage()));
					// The WebEngine may only be used on the JavaFX application thread.
					XFXUtils.runAndWait2(() -> {
						webEngine.loadContent(html);
					});
				}
			}
		}
	}

	/**
	 * Inspect the HTML content.
	 */
	private static class HtmlPostProcessor implements
			ChangeListener<Worker.State> {

		private final String user;
		private final WebEngine webEngine;

		/**
		 * Create handler.
		 * 
		 * @param webEngine
		 *            the JavaFx engine
		 * @param user
		 *            the user to which this Html page belongs
		 */
		private HtmlPostProcessor(final WebEngine webEngine,
				final String user) {

			assert (webEngine != null);
			assert (user != null);

			this.webEngine = webEngine;
			this.user = user;
		}

		@Override
		public void changed(final ObservableValue<? extends Worker.State> observable,
				final Worker.State oldValue, final Worker.State newValue) {

			// Runs for every page that finishes loading, including later steps of the sign-in
			// flow.
			if (newValue == Worker.State.SUCCEEDED) {
				final Document document = webEngine.getDocument();

				adaptEmailField(document);
				hideInteractionElements(document);
			}
		}

		private void adaptEmailField(final Document document) {
			// Insert user name
			final HTMLInputElement email = (HTMLInputElement) document
					.getElementById("Email");

			// The field exists only on some pages.
			if (email != null) {
				email.setValue(user);
				email.setReadOnly(true);
				// setAttribute replaces the whole style attribute.
				email.setAttribute("style", "color:grey");
			}
		}

		private void hideInteractionElements(final Document document) {
			hideHtmlElementIfExists(document, "link-signup");
			hideHtmlElementIfExists(document, "link-forgot-passwd");
			hideHtmlElementIfExists(document, "link-signin-different");
			hideHtmlElementIfExists(document, "ogb");
			// Matches by prefix of the class attribute: "need-help x" is hidden, but "x need-help"
			// is not.
			hideLinkByClassAttr(document, "need-help");
			hideLinkByClassAttr(document, "vHOx3b");
		}

		private void hideHtmlElementIfExists(final Document document,
				final String elementId) {

			final Element e = document.getElementById(elementId);

			if (e != null) {
				e.setAttribute("style", "display:none");
			}
		}

		private void hideLinkByClassAttr(final Document document,
				final String cssClassName) {

			final NodeList links = document.getElementsByTagName("A");

			if (links != null) {
				for (int i = 0; i < links.getLength(); i++) {
					final HTMLElement link = (HTMLElement) links.item(i);
					final String classAttr = link.getAttribute("class");

					if (classAttr != null && classAttr.startsWith(cssClassName)) {
						link.setAttribute("style", "display:none");
					}
				}
			}
		}

	}

	/**
	 * Show error in case of HTTP error.
	 */
	private static class HttpErrorHandler implements ChangeListener<Throwable> {

		private final WebEngine webEngine;

		private HttpErrorHandler(final WebEngine webEngine) {
			assert (webEngine != null);
			this.webEngine = webEngine;
		}

		@Override
		public void changed(
				final ObservableValue<? extends Throwable> observable,
				final Throwable oldValue, final Throwable newValue) {

			// Null arrives when the exception is cleared and is ignored. The load worker changes
			// this property on the JavaFX thread, so the engine is used directly.
			if (newValue != null) {
				LOG.error("Error while loading web page.", newValue);

				// show the error as a page in the web view
				final String html = String.format(AuthorizationView.ERROR_PAGE,
						Messages.ERROR_CONNECTING_TO_HOST.getString(newValue
								.getMessage()));

				webEngine.loadContent(html);
			}
		}

	}
}
