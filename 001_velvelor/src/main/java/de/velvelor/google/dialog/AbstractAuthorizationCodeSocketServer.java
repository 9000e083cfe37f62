package de.velvelor.google.dialog;

import de.velvelor.base.error.Emergency;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Socket server that listens for an authorization code coming in from a web
 * application. The web application provides the authorization code as a HTTP
 * request.
 */
public abstract class AbstractAuthorizationCodeSocketServer extends Thread {

	private static final Log LOG = LogFactory
			.getLog(AbstractAuthorizationCodeSocketServer.class.getName());

	/**
	 * Captures the value of the first code parameter up to the next & or whitespace. For example,
	 * "GET /?code=abc&state=x HTTP/1.1" yields "abc", and "code=&" yields an empty string.
	 */
	private static final Pattern GET_AUTH_CODE_PATTERN = Pattern
			.compile("code=([^&\\s]*)[&\\s]");

	private final ServerSocket socket;

	private boolean killed;

	/**
	 * Start a socket server.
	 * 
	 * @param port
	 *            the port of the socket
	 */
	public AbstractAuthorizationCodeSocketServer(final int port) {
		super("Authorization Code Socket Server");

		// open socket
		try {
			LOG.info("starting socket server at port '" + port + "'");
			// Bound to the loopback address only, so only local processes can connect. A backlog
			// of 0 lets the implementation pick its default.
			socket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
		} catch (final IOException e) {
			throw Emergency.create("Unable to open socket at port '" + port
					+ "'", e);
		}
	}

	/**
	 * Stop this thread.
	 */
	public void kill() {
		LOG.info("kill " + getName());

		try {
			// Set before closing, so the SocketException that close causes in a blocked accept()
			// is recognized in run() and not reported.
			killed = true;
			socket.close();
		} catch (final IOException e) {
			Emergency.now("Unable to stop socket server", e);
		}
	}

	@Override
	public void run() {
		// One read of at most 3000 bytes. Anything beyond that, or sent in a later packet, is not
		// parsed.
		final byte[] messageByte = new byte[3000];
		String messageString = "";

		final Socket clientSocket;
		try {
			// Serves exactly one connection, after which the thread ends.
			clientSocket = socket.accept();

			try (final DataInputStream in = new DataInputStream(clientSocket
					.getInputStream())) {

				final int bytesRead = in.read(messageByte);
				// the client may close the connection without sending data
				if (bytesRead > 0) {
					messageString += new String(messageByte, 0, bytesRead);
				}
				// the message carries the authorization code, so only its size is logged
				LOG.debug("message received: " + messageString.length()
						+ " characters");

				// parseCode yields null when the message holds no code, and the subclass receives
				// that null.
				processAuthorizationCode(parseCode(messageString));

			} finally {
				clientSocket.close();
			}

		} catch (final SocketException e) {
			if (!killed) {
				Emergency.now(
						"Error while waiting for message of authentication screen.",
						e);
			}

		} catch (final IOException e) {
			Emergency.now(
					"Error while waiting for message of authentication screen.",
					e);
		}
	}

	/**
	 * Method that is called with the authorization code when it arrives.
	 * 
	 * @param code
	 *            the authorization code
	 */
	protected abstract void processAuthorizationCode(String code);

	/**
	 * Returns null when no code parameter followed by & or whitespace is found.
	 */
	private String parseCode(final String message) {
		final Matcher m = GET_AUTH_CODE_PATTERN.matcher(message);

		if (m.find()) {
			return m.group(1);
		}

		return null;
	}

}
