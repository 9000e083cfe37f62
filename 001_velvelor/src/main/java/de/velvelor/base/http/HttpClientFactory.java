package de.velvelor.base.http;

import de.velvelor.application.factory.ServiceFactory;
import de.velvelor.base.util.XStringUtils;
import de.velvelor.preference.entity.ConnectionPref;
import de.velvelor.preference.entity.ConnectionPref.ConnectionMode;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Creates the HTTP clients of the application and keeps their proxy in line
 * with the {@link ConnectionPref}: AUTO uses the proxy of the system, DIRECT
 * none and MANUAL the configured host and port.
 */
@SuppressWarnings("deprecation")
public final class HttpClientFactory {
	private static final Log LOG = LogFactory.getLog(HttpClientFactory.class);

	/** the address the system proxy is looked up for */
	private static final URI PROXY_LOOKUP_URI = URI.create("https://www.googleapis.com/");

	/** the clients created so far; refreshProxy() updates them */
	private static final Set<DefaultHttpClient> CLIENTS = Collections.newSetFromMap(new WeakHashMap<>());

	private HttpClientFactory() {
	}

	/**
	 * @return a new client using the proxy of the connection preferences
	 */
	public static synchronized DefaultHttpClient createHttpClient() {
		final DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
		applyProxy(client, getHttpApplicationProxy());
		CLIENTS.add(client);
		return client;
	}

	/**
	 * @return the proxy chosen in the connection preferences, {@code null} for
	 *         a direct connection
	 */
	public static HttpHost getHttpApplicationProxy() {
		final ConnectionPref pref = ServiceFactory.instance().getPreferenceService().getPreferenes(ConnectionPref.class);
		if (pref.getConnectionMode() == ConnectionMode.DIRECT) {
			return null;
		}
		if (pref.getConnectionMode() == ConnectionMode.MANUAL) {
			return getManualProxy(pref);
		}
		return getHttpSystemProxy();
	}

	/**
	 * @return the HTTP proxy of the JVM's default ProxySelector, {@code null} if
	 *         there is none
	 */
	public static HttpHost getHttpSystemProxy() {
		for (final Proxy proxy : ProxySelector.getDefault().select(PROXY_LOOKUP_URI)) {
			if (proxy.type() == Proxy.Type.HTTP && proxy.address() instanceof InetSocketAddress) {
				final InetSocketAddress address = (InetSocketAddress) proxy.address();
				return new HttpHost(address.getHostString(), address.getPort());
			}
		}
		return null;
	}

	/**
	 * Re-reads the connection preferences and applies the proxy to all clients
	 * created so far.
	 */
	public static synchronized void refreshProxy() {
		final HttpHost proxy = getHttpApplicationProxy();
		LOG.debug("use proxy '" + proxy + "' for " + CLIENTS.size() + " http clients");
		for (final DefaultHttpClient client : CLIENTS) {
			applyProxy(client, proxy);
		}
	}

	private static void applyProxy(final DefaultHttpClient client, final HttpHost proxy) {
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		} else {
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}

	private static HttpHost getManualProxy(final ConnectionPref pref) {
		if (XStringUtils.isEmpty(pref.getProxyHost())) {
			LOG.warn("no proxy host configured, connecting directly");
			return null;
		}
		int port = -1; // the default port of the scheme
		if (XStringUtils.isNotEmpty(pref.getProxyPort())) {
			try {
				port = Integer.parseInt(pref.getProxyPort().trim());
			} catch (final NumberFormatException e) {
				LOG.warn("invalid proxy port '" + pref.getProxyPort() + "', using the default port");
			}
		}
		return new HttpHost(pref.getProxyHost().trim(), port);
	}
}
