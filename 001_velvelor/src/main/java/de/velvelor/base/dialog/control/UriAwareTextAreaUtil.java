package de.velvelor.base.dialog.control;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Splits text at spaces, tabs and line breaks and marks tokens whose first eight characters start
 * with a known scheme.
 */
public final class UriAwareTextAreaUtil {

	private final static int MAX_SCHEME_LENGHT = "https://".length();

	private static final String SCHEME_HTTP = "http://";
	private static final String SCHEME_HTTPS = "https://";
	private static final String SCHEME_WWW = "www.";
	private static final String SCHEME_FTP = "ftp://";
	private static final String SCHEME_FTPS = "ftps://";
	private static final String SCHEME_FILE = "file://";

	/**
	 * Creates an index of the character positions of uris inside the
	 * given text.
	 *
	 * @param text
	 *            The text to index
	 * @param index
	 *            The set, which should takes the index points
	 * @param ranges
	 *            The set, which should contains all ranges of uri's
	 */
	public static void parseUriIndex(final String text, final Set<Integer> index, final Set<Integer[]> ranges) {

		// Results are added to both sets. The caller clears them beforehand, because nothing is
		// removed here.
		assert index != null;
		assert ranges != null;

		// Null text leaves both sets unchanged.
		if (text == null) {
			return;
		}

		// Scan the string for recognizable scheme prefixes indicating
		// that an uri was found
		final List<Integer> idx = new LinkedList<Integer>();
		StringBuilder sb = new StringBuilder();
		boolean collect = true;
		boolean match = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);

			// Collect characters; keep collecting only if the prefix matches a scheme
			if (collect) {
				idx.add(i);
				sb.append(c);

				// The scheme test happens once, at exactly eight characters. A token that fails
				// stops collecting until the next separator.
				if (sb.length() == MAX_SCHEME_LENGHT) {
					match = matchesScheme(sb);
					collect = match;
				}
			}

			// Uri ends with one of these special characters or the end of the text
			if (c == ' ' || c == '\t' || c == '\n' || c == '\r' || i == text.length() - 1) {
				// The separator was collected along with the token. It is dropped unless this is
				// the last character, which then belongs to the URI.
				if (match) {
					// Remember index for the uri detection
					if (i != text.length() - 1) {
						// Separator character is already included, so remove it here again
						idx.remove(idx.size() - 1);
					}
					index.addAll(idx);
					ranges.add(new Integer[] { idx.get(0), idx.get(idx.size() - 1) });
				}

				collect = true;
				match = false;
				sb = new StringBuilder();
				idx.clear();
			}
		}
	}

	private static boolean matchesScheme(final StringBuilder sb) {
		String scheme = sb.toString().toLowerCase();

		return scheme.startsWith(SCHEME_HTTP) || scheme.startsWith(SCHEME_HTTPS) || scheme.startsWith(SCHEME_WWW)
				|| scheme.startsWith(SCHEME_FTP) || scheme.startsWith(SCHEME_FTPS) || scheme.startsWith(SCHEME_FILE);
	}

	private UriAwareTextAreaUtil() {

	}
}
