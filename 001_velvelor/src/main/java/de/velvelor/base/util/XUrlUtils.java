package de.velvelor.base.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for URLs, without checked exceptions.
 */
public final class XUrlUtils {

	/**
	 * Encodes the string as UTF-8 for a URL query, spaces as "%20" (as <code>mailto:</code> needs).
	 * 
	 * @param s the string
	 * @return the encoded string
	 */
	public static String encodeUrl(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * Creates a URL.
	 * 
	 * @param url the URL as string
	 * @return the URL
	 */
	public static URL url(final String url) {
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new RuntimeException("Invalid URL '" + url + "'", e);
		}
	}

	/**
	 * Appends a path segment to the URL, e.g. "http://host/app" and "3" give "http://host/app/3".
	 * 
	 * @param url     the URL
	 * @param segment the segment to append
	 * @return the new URL
	 */
	public static URL url(final URL url, final String segment) {
		final String base = url.toExternalForm();
		return url(base.endsWith("/") ? base + segment : base + "/" + segment);
	}

	private XUrlUtils() {
		// stop initialisation
	}

}
