package de.velvelor.application;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javafx.application.Platform;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prüft ob die Anwendung bereits läuft.
 */
class SingleAppInstanceChecker {

	private static final Log LOG = LogFactory.getLog(SingleAppInstanceChecker.class);

	private static final int TIMEOUT = 100;

	/**
	 * A successful connect within 100 ms counts as a running instance. Any IOException, such as
	 * refused or timed out, counts as none and starts the server.
	 */
	static void assertSingleAppInstance() {

		try (Socket socket = new Socket()) {
			socket.setSoTimeout(TIMEOUT);
			socket.connect(new InetSocketAddress("localhost", MySocketServer.PORT), TIMEOUT);

			// Es läuft bereits ein Server auf dem Port
			LOG.info("application is already running.");

			// Anwendung beenden
			System.exit(0);

		} catch (IOException e) {
			// Es wird aktuell kein Server auf dem Port ausgeführt => Der Thread
			// muss gestartet werden
			new MySocketServer().start();
		}

	}

	private static class MySocketServer extends Thread {

		private static final int PORT = 63875;

		/**
		 * Creates a new instance of MySocketServer.
		 */
		public MySocketServer() {
			super("Socket Server");
		}

		@Override
		public void run() {
			LOG.debug("open socket on port " + PORT);

			// Socket lebt bis zum Beenden der Anwendung
			@SuppressWarnings("resource")
			ServerSocket socket = null;
			try {
				// Backlog of 1; connections are only used as a signal.
				socket = new ServerSocket(PORT, 1);
				while (true) {
					// No data is read; each connection just restores this window and is closed.
					Socket connection = socket.accept();
					LOG.info("Another app instance was started. The current app will be restored...");

					Platform.runLater(() -> {
						App.instance().restoreApplication();
					});

					connection.close();
				}
			} catch (IOException ex) {
				// If the port cannot be bound, the thread ends and later instances are no longer
				// detected.
				LOG.error("Error creating socket server on port '" + PORT + "'!", ex);
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						/*
						 *  Ignored
						 */
					}
				}
			}
		}
	}
}
