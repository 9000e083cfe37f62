package de.velvelor.base.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers for streams.
 */
public final class XStreamUtils {

	private static final Log LOG = LogFactory.getLog(XStreamUtils.class);

	/**
	 * Closes the stream, if it is not <code>null</code>.
	 * 
	 * @param c the stream or <code>null</code>
	 * @throws IOException if closing fails
	 */
	public static void close(final Closeable c) throws IOException {
		if (c != null) {
			c.close();
		}
	}

	/**
	 * Closes the stream, if it is not <code>null</code>, and logs a failure.
	 * 
	 * @param c the stream or <code>null</code>
	 */
	public static void closeCatched(final Closeable c) {
		try {
			close(c);
		} catch (IOException e) {
			LOG.warn("Unable to close '" + c + "'", e);
		}
	}

	/**
	 * Copies the input to the output. Neither stream is closed.
	 * 
	 * @param in  the input
	 * @param out the output
	 * @throws IOException if reading or writing fails
	 */
	public static void copy(final InputStream in, final OutputStream out) throws IOException {
		in.transferTo(out);
	}

	private XStreamUtils() {
		// stop initialisation
	}

}
