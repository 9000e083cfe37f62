/* Stand-in for Google's OAuth and Tasks servers: the OAuth 2.0 consent page and token endpoint. */
package de.velvelor.stub.google;

import static de.velvelor.stub.google.GoogleStandIn.JSON;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * accounts.google.com/o/oauth2/auth shows a consent form; it submits to /o/oauth2/approve, which answers 302 to
 * {@code <redirect_uri>?code=..&scope=..}. A test can act as the user without a browser: a plain GET through the
 * proxy to {@code https://accounts.google.com/o/oauth2/approve?Email=<mail>&client_id=..&redirect_uri=..&scope=..}
 * (no redirect following) returns the code in the Location header. The code is bound to the e-mail (lower-cased),
 * client and redirect URI, and is exchanged once at oauth2.googleapis.com/token (or accounts.google.com/o/oauth2/token).
 * oauth2.googleapis.com/revoke?token=.. (GET or POST) withdraws the user's grant, as when access is removed at Google.
 */
final class OAuthEndpoints implements HttpHandler {

	private static final int EXPIRES_IN = 3600;

	private record Grant(String email, String clientId, String redirectUri, String scope) {
	}

	private record Access(String email, Instant expires) {
	}

	private final Map<String, Grant> codes = new ConcurrentHashMap<>();
	private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
	private final Map<String, Access> accessTokens = new ConcurrentHashMap<>();

	@Override
	public void handle(final HttpExchange ex) throws IOException {
		switch (ex.getRequestURI().getPath()) {
		case "/o/oauth2/auth" -> consentPage(ex);
		case "/o/oauth2/approve" -> approve(ex);
		case "/token", "/o/oauth2/token" -> token(ex);
		case "/revoke", "/o/oauth2/revoke" -> revoke(ex);
		default -> GoogleStandIn.send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The e-mail of a valid, unexpired "Bearer" access token, else null. */
	String userOf(final String authorization) {
		final Access access = authorization == null || !authorization.startsWith("Bearer ") ? null
				: accessTokens.get(authorization.substring(7).trim());
		return access == null || access.expires().isBefore(Instant.now()) ? null : access.email();
	}

	private void consentPage(final HttpExchange ex) throws IOException {
		final Map<String, String> q = GoogleStandIn.query(ex);
		// Any client_id and redirect_uri are accepted here, whereas Google rejects clients and
		// redirect URIs that are not registered.
		if (!"code".equals(q.get("response_type")) || isBlank(q.get("client_id")) || isBlank(q.get("redirect_uri"))) {
			page(ex, 400, "<p>Error: invalid_request</p>");
			return;
		}
		final StringBuilder hidden = new StringBuilder();
		for (final String name : new String[] { "client_id", "redirect_uri", "scope", "state" }) {
			if (q.containsKey(name)) {
				hidden.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
						.append(html(q.get(name))).append("\">");
			}
		}
		page(ex, 200, "<h1>Sign in</h1><p>" + html(q.get("client_id")) + " would like to access: "
				+ html(q.getOrDefault("scope", "")) + "</p><form id=\"consent\" method=\"POST\" "
				+ "action=\"/o/oauth2/approve\"><input id=\"Email\" name=\"Email\" type=\"email\" "
				+ "placeholder=\"Email\">" + hidden + "<button id=\"submit_approve_access\" type=\"submit\">"
				+ "Allow</button></form>");
	}

	private void approve(final HttpExchange ex) throws IOException {
		final Map<String, String> p = GoogleStandIn.query(ex);
		if ("POST".equals(ex.getRequestMethod())) {
			p.putAll(GoogleStandIn.params(new String(GoogleStandIn.body(ex), StandardCharsets.UTF_8)));
		}
		final String email = p.getOrDefault("Email", "").trim().toLowerCase();
		final String redirect = p.get("redirect_uri");
		// No password or sign-in is asked for; the entered e-mail alone becomes the granted user.
		if (email.isEmpty() || isBlank(p.get("client_id")) || isBlank(redirect)) {
			page(ex, 400, "<p>Error: Email, client_id and redirect_uri are required</p>");
			return;
		}
		final String scope = p.getOrDefault("scope", "");
		final String code = GoogleStandIn.newId(24);
		// Codes here stay valid until exchanged, unlike Google's short-lived authorization codes.
		codes.put(code, new Grant(email, p.get("client_id"), redirect, scope));
		ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
				+ "&scope=" + url(scope) + (p.containsKey("state") ? "&state=" + url(p.get("state")) : ""));
		GoogleStandIn.send(ex, 302, null, null);
	}

	private void token(final HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			tokenError(ex, 405, "invalid_request");
			return;
		}
		final Map<String, String> form = GoogleStandIn.params(
				new String(GoogleStandIn.body(ex), StandardCharsets.UTF_8));
		// client_secret is never checked here, whereas Google's token endpoint authenticates the
		// client.
		final String basic = ex.getRequestHeaders().getFirst("Authorization");
		if (basic != null && basic.startsWith("Basic ")) {
			final String user = new String(Base64.getDecoder().decode(basic.substring(6).trim()),
					StandardCharsets.UTF_8);
			form.putIfAbsent("client_id", user.substring(0, Math.max(0, user.indexOf(':'))));
		}
		final String grantType = form.getOrDefault("grant_type", "");
		if (grantType.equals("authorization_code")) {
			final Grant grant = codes.remove(form.getOrDefault("code", ""));
			if (grant == null || !grant.clientId().equals(form.get("client_id"))) {
				tokenError(ex, 400, "invalid_grant");
			} else if (!grant.redirectUri().equals(form.get("redirect_uri"))) {
				tokenError(ex, 400, "redirect_uri_mismatch");
			} else {
				final String refreshToken = "1//" + GoogleStandIn.newId(32);
				refreshTokens.put(refreshToken, grant);
				GoogleStandIn.json(ex, 200, issue(grant).put("refresh_token", refreshToken));
			}
		} else if (grantType.equals("refresh_token")) {
			final Grant grant = refreshTokens.get(form.getOrDefault("refresh_token", ""));
			if (grant == null) {
				tokenError(ex, 400, "invalid_grant");
			} else {
				GoogleStandIn.json(ex, 200, issue(grant));
			}
		} else {
			tokenError(ex, 400, "unsupported_grant_type");
		}
	}

	/** Revokes the user's grant (all its refresh and access tokens), given one of its tokens. */
	private void revoke(final HttpExchange ex) throws IOException {
		final Map<String, String> p = GoogleStandIn.query(ex);
		p.putAll(GoogleStandIn.params(new String(GoogleStandIn.body(ex), StandardCharsets.UTF_8)));
		final String token = p.getOrDefault("token", "");
		final Grant grant = refreshTokens.get(token);
		final Access access = accessTokens.get(token);
		final String email = grant != null ? grant.email() : access != null ? access.email() : null;
		if (email == null) {
			tokenError(ex, 400, "invalid_token");
			return;
		}
		// Every refresh and access token of the e-mail is dropped, whatever client it was issued
		// to; Google's revoke withdraws only the grant the given token belongs to.
		refreshTokens.values().removeIf(g -> g.email().equals(email));
		accessTokens.values().removeIf(a -> a.email().equals(email));
		GoogleStandIn.json(ex, 200, JSON.createObjectNode());
	}

	private ObjectNode issue(final Grant grant) {
		final String accessToken = "ya29." + GoogleStandIn.newId(32);
		accessTokens.put(accessToken, new Access(grant.email(), Instant.now().plusSeconds(EXPIRES_IN)));
		return JSON.createObjectNode().put("access_token", accessToken).put("token_type", "Bearer")
				.put("expires_in", EXPIRES_IN).put("scope", grant.scope());
	}

	private static void tokenError(final HttpExchange ex, final int status, final String error) throws IOException {
		GoogleStandIn.json(ex, status, JSON.createObjectNode().put("error", error));
	}

	private static void page(final HttpExchange ex, final int status, final String body) throws IOException {
		GoogleStandIn.send(ex, status, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<title>Google Accounts (stand-in)</title></head><body>" + body + "</body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean isBlank(final String s) {
		return s == null || s.isBlank();
	}

	private static String url(final String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String html(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
