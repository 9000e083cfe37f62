/*
 * Saves a ConnectionPref in each mode and checks three things: the proxy HttpClientFactory
 * reports, the proxy it puts into new clients, and the proxy a client made earlier has after
 * refreshProxy. The JVM's https proxy properties give the value that AUTO mode picks up. The
 * finally block clears them and saves the original preference again, so later tests see the
 * earlier state.
 */
package de.velvelor.base.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.velvelor.TestApp;
import de.velvelor.preference.entity.ConnectionPref;
import de.velvelor.preference.entity.ConnectionPref.ConnectionMode;
import de.velvelor.preference.service.IPreferenceService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.jupiter.api.Test;

/** The proxy of the HTTP clients for each ConnectionPref mode, saved as the settings save it. */
@SuppressWarnings("deprecation")
class HttpClientFactoryTest {

	/**
	 * Reads the proxy the client was configured with from its parameters. Null means a direct
	 * connection.
	 */
	private static Object proxyOf(DefaultHttpClient client) {
		return client.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
	}

	@Test
	void clientsFollowTheConnectionPref() throws Exception {
		IPreferenceService prefs = TestApp.services().getPreferenceService();
		ConnectionPref saved = prefs.getPreferenes(ConnectionPref.class);
		// AUTO: the JVM's default ProxySelector as it stands
		System.setProperty("https.proxyHost", "auto.example");
		System.setProperty("https.proxyPort", "8080");
		try {
			ConnectionPref pref = new ConnectionPref();
			// The manual host and port are saved up front, so switching to MANUAL later needs only
			// the mode. In DIRECT mode they are ignored and the client has no proxy.
			pref.setConnectionMode(ConnectionMode.DIRECT);
			pref.setProxyHost("manual.example");
			pref.setProxyPort("3128");
			prefs.savePreferences(pref);
			DefaultHttpClient before = HttpClientFactory.createHttpClient();
			assertNull(proxyOf(before));

			Map<ConnectionMode, HttpHost> expected = new LinkedHashMap<>();
			expected.put(ConnectionMode.MANUAL, new HttpHost("manual.example", 3128));
			expected.put(ConnectionMode.AUTO, new HttpHost("auto.example", 8080));
			expected.put(ConnectionMode.DIRECT, null);
			// LinkedHashMap keeps the order MANUAL, AUTO, DIRECT. Each step must therefore replace
			// or remove the proxy set by the step before.
			for (Map.Entry<ConnectionMode, HttpHost> e : expected.entrySet()) {
				pref.setConnectionMode(e.getKey());
				prefs.savePreferences(pref);
				assertEquals(e.getValue(), HttpClientFactory.getHttpApplicationProxy(), e.getKey().name());
				assertEquals(e.getValue(), proxyOf(HttpClientFactory.createHttpClient()), e.getKey().name());
				HttpClientFactory.refreshProxy();
				// A client created before the change gets the new proxy only through refreshProxy.
				assertEquals(e.getValue(), proxyOf(before), e.getKey() + " after refreshProxy");
			}
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			prefs.savePreferences(saved);
			HttpClientFactory.refreshProxy();
		}
	}
}
