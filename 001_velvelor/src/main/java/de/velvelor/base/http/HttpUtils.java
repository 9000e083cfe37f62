package de.velvelor.base.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Helpers for Apache HttpClient requests and responses.
 */
@SuppressWarnings("deprecation")
public final class HttpUtils {

	private HttpUtils() {
	}

	/**
	 * @return the body of an OK response; {@code null} if it has none or it has
	 *         already been read
	 * @throws IOException with the given message if the status is not 200 (OK)
	 */
	public static InputStream assertOKResponseStatus(final HttpResponse response, final String msg) throws IOException {
		final HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consumeQuietly(entity);
			throw new IOException(msg + " (" + response.getStatusLine() + ")");
		}
		if (entity == null) {
			return null;
		}
		try {
			return entity.getContent();
		} catch (final IllegalStateException e) {
			return null; // already consumed
		}
	}

	/**
	 * @return the first header with the given name (case-insensitive) or {@code null}
	 */
	public static Header getHeaderByName(final HttpResponse response, final String name) {
		return response.getFirstHeader(name);
	}

	/**
	 * @return {@code true} if the client holds cookies with all the given names
	 */
	public static boolean hasCookie(final DefaultHttpClient httpClient, final String... names) {
		final Set<String> present = new HashSet<>();
		for (final Cookie cookie : httpClient.getCookieStore().getCookies()) {
			present.add(cookie.getName());
		}
		for (final String name : names) {
			if (!present.contains(name)) {
				return false;
			}
		}
		return true;
	}

	public static void logCookiesToDebug(final DefaultHttpClient httpClient, final Log log) {
		if (log.isDebugEnabled()) {
			for (final Cookie cookie : httpClient.getCookieStore().getCookies()) {
				log.debug("cookie: " + cookie);
			}
		}
	}

	/**
	 * Reads the whole body (UTF-8 unless the response names a charset) and
	 * releases the connection.
	 *
	 * @return the body or {@code null} if the response has none
	 */
	public static String readResponse(final HttpResponse response) throws IOException {
		final HttpEntity entity = response.getEntity();
		return entity != null ? EntityUtils.toString(entity, StandardCharsets.UTF_8) : null;
	}

	public static List<NameValuePair> toNameValuePairs(final Map<String, String> map) {
		final List<NameValuePair> pairs = new ArrayList<>(map.size());
		for (final Map.Entry<String, String> entry : map.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		return pairs;
	}
}
