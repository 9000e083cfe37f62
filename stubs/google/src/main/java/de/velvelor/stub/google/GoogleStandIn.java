/* Stand-in for Google's OAuth and Tasks servers: an HTTP proxy that answers CONNECT to the Google hosts itself. */
package de.velvelor.stub.google;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTP proxy on a loopback port. {@code CONNECT} to accounts.google.com, oauth2.googleapis.com or
 * www.googleapis.com (port 443) is relayed to an internal HTTPS server whose certificate is made at start and
 * written into a trust store (password {@code changeit}); a client JVM trusts it with
 * {@code -Djavax.net.ssl.trustStore=<file>}. Other proxy requests get 502.
 */
public final class GoogleStandIn {

	static final ObjectMapper JSON = new ObjectMapper();
	static final String PASSWORD = "changeit";

	private static final Logger LOG = Logger.getLogger(GoogleStandIn.class.getName());
	private static final Set<String> HOSTS = Set.of("accounts.google.com", "oauth2.googleapis.com",
			"www.googleapis.com");
	private static final SecureRandom RANDOM = new SecureRandom();

	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final HttpsServer https;
	private final ServerSocket proxy;

	private GoogleStandIn(final int proxyPort, final SSLContext ssl) throws IOException {
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final OAuthEndpoints oauth = new OAuthEndpoints();
		https.createContext("/o/oauth2/", logged(oauth));
		https.createContext("/token", logged(oauth));
		https.createContext("/revoke", logged(oauth));
		https.createContext("/tasks/v1/", logged(new TasksEndpoints(oauth)));
		https.setExecutor(pool);
		https.start();
		proxy = new ServerSocket(proxyPort, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::acceptLoop);
	}

	/** Starts the stand-in; proxy port 0 picks a free port. The trust store file is (re)written. */
	public static GoogleStandIn start(final int proxyPort, final Path trustStore) {
		try {
			return new GoogleStandIn(proxyPort, makeCertificate(trustStore.toAbsolutePath()));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Arguments: [proxy port, default 8089] [trust store, default ./google-stub-truststore.jks]. */
	public static void main(final String[] args) {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		final Path trustStore = Path.of(args.length > 1 ? args[1] : "google-stub-truststore.jks").toAbsolutePath();
		final GoogleStandIn standIn = start(port, trustStore);
		System.out.println("Google stand-in: HTTP proxy 127.0.0.1:" + standIn.getProxyPort()
				+ ", trust store " + trustStore + " (password " + PASSWORD + ")");
	}

	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	public void stop() {
		close(proxy);
		https.stop(0);
		pool.shutdownNow();
	}

	private static SSLContext makeCertificate(final Path trustStore) throws IOException {
		final Path work = Files.createTempDirectory("google-stub");
		final Path keyStore = work.resolve("server.p12");
		final Path cert = work.resolve("server.cer");
		keytool("-genkeypair", "-alias", "google", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-dname", "CN=www.googleapis.com, O=Google stand-in",
				"-ext", "SAN=dns:accounts.google.com,dns:oauth2.googleapis.com,dns:www.googleapis.com",
				"-keystore", keyStore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
		keytool("-exportcert", "-alias", "google", "-keystore", keyStore.toString(), "-storepass", PASSWORD,
				"-file", cert.toString());
		Files.createDirectories(trustStore.getParent());
		Files.deleteIfExists(trustStore);
		keytool("-importcert", "-noprompt", "-alias", "google-stand-in", "-file", cert.toString(),
				"-keystore", trustStore.toString(), "-storetype", "JKS", "-storepass", PASSWORD);
		try (InputStream in = Files.newInputStream(keyStore)) {
			final KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, PASSWORD.toCharArray());
			final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			final SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (final GeneralSecurityException e) {
			throw new IOException("Unable to load the generated key", e);
		}
	}

	private static void keytool(final String... args) throws IOException {
		final List<String> command = new ArrayList<>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
		command.addAll(List.of(args));
		final Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		final String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("keytool " + args[0] + " failed: " + output);
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
	}

	private void acceptLoop() {
		while (!proxy.isClosed()) {
			try {
				final Socket client = proxy.accept();
				pool.execute(() -> tunnel(client));
			} catch (final IOException e) {
				if (!proxy.isClosed()) {
					LOG.log(Level.WARNING, "proxy accept failed", e);
				}
			}
		}
	}

	/** Answers one proxy request: CONNECT google-host:443 is relayed to the HTTPS server, the rest gets 502. */
	private void tunnel(final Socket client) {
		try {
			final String[] request = readHead(client.getInputStream()).split(" ");
			final String target = request.length > 1 ? request[1] : "";
			if (!request[0].equals("CONNECT") || !target.endsWith(":443")
					|| !HOSTS.contains(target.substring(0, target.length() - 4).toLowerCase())) {
				LOG.info("proxy: 502 for " + request[0] + " " + target);
				client.getOutputStream().write(("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n"
						+ "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				close(client);
				return;
			}
			final Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
					.getBytes(StandardCharsets.US_ASCII));
			pool.execute(() -> relay(server, client));
			relay(client, server);
		} catch (final IOException e) {
			close(client);
		}
	}

	private static void relay(final Socket from, final Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (final IOException e) {
			// one side closed: end the tunnel
		} finally {
			close(from);
			close(to);
		}
	}

	/** Reads the request head byte by byte (nothing after it) and returns its first line. */
	private static String readHead(final InputStream in) throws IOException {
		final ByteArrayOutputStream head = new ByteArrayOutputStream();
		int b;
		int tail = 0;
		while (tail != 0x0d0a0d0a && head.size() < 16384 && (b = in.read()) >= 0) {
			head.write(b);
			tail = (tail << 8) | b;
		}
		return head.toString(StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
	}

	private static void close(final java.io.Closeable c) {
		try {
			c.close();
		} catch (final IOException e) {
			// already closed
		}
	}

	private static HttpHandler logged(final HttpHandler handler) {
		return ex -> {
			try {
				handler.handle(ex);
			} catch (final RuntimeException | IOException e) {
				LOG.log(Level.WARNING, "request failed", e);
				// Unexpected failures get a plain-text 500 here, whereas Google's APIs answer
				// errors with a JSON error body.
				send(ex, 500, "text/plain", "internal error".getBytes(StandardCharsets.UTF_8));
			} finally {
				LOG.info(ex.getRequestMethod() + " https://" + ex.getRequestHeaders().getFirst("Host")
						+ ex.getRequestURI() + " -> " + ex.getResponseCode());
				ex.close();
			}
		};
	}

	// helpers shared by the endpoints

	static String newId(final int bytes) {
		final byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	/** Decodes a query string or form body; later values win. */
	static Map<String, String> params(final String raw) {
		final Map<String, String> result = new HashMap<>();
		if (raw != null && !raw.isEmpty()) {
			for (final String pair : raw.split("&")) {
				final int eq = pair.indexOf('=');
				result.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	static Map<String, String> query(final HttpExchange ex) {
		return params(ex.getRequestURI().getRawQuery());
	}

	/** The request body, un-gzipped if needed (google-api-client gzips JSON bodies). */
	static byte[] body(final HttpExchange ex) throws IOException {
		final InputStream in = "gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))
				? new GZIPInputStream(ex.getRequestBody()) : ex.getRequestBody();
		return in.readAllBytes();
	}

	/** Sends the response; data null means no body. */
	static void send(final HttpExchange ex, final int status, final String type, final byte[] data)
			throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, data == null ? -1 : data.length);
		if (data != null) {
			ex.getResponseBody().write(data);
		}
		ex.close();
	}

	static void json(final HttpExchange ex, final int status, final JsonNode node) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", JSON.writeValueAsBytes(node));
	}
}
