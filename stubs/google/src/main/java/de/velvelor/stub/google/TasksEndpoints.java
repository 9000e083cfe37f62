/* Stand-in for Google's OAuth and Tasks servers: the Tasks API v1 with in-memory task lists per user. */
package de.velvelor.stub.google;

import static de.velvelor.stub.google.GoogleStandIn.JSON;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * https://www.googleapis.com/tasks/v1/: users/@me/lists[/{id}] and lists/{l}/tasks[/{t}[/move]]. Tasks are kept in
 * one list per task list; the order of tasks with the same parent in it is their sibling order, and their
 * positions are renumbered after each insert or move. DELETE only marks a task (and its subtasks) deleted.
 */
final class TasksEndpoints implements HttpHandler {

	private static final String BASE = "https://www.googleapis.com/tasks/v1/";
	/**
	 * hidden can be written here, while in Google's Tasks API it is read-only and set when a list
	 * is cleared.
	 */
	private static final String[] WRITABLE = { "title", "notes", "status", "due", "completed", "deleted", "hidden" };

	private final OAuthEndpoints oauth;
	private final Map<String, Account> accounts = new HashMap<>();
	private long lastUpdate;

	private static final class Account {
		private final Map<String, TaskList> lists = new LinkedHashMap<>();
		private String defaultId;
	}

	private static final class TaskList {
		private final ObjectNode json;
		private final List<ObjectNode> tasks = new ArrayList<>();

		private TaskList(final ObjectNode json) {
			this.json = json;
		}
	}

	/** An API error answered as Google's JSON error body. */
	private static final class Failure extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private final int status;
		private final String reason;

		private Failure(final int status, final String reason, final String message) {
			super(message);
			this.status = status;
			this.reason = reason;
		}
	}

	TasksEndpoints(final OAuthEndpoints oauth) {
		this.oauth = oauth;
	}

	@Override
	public void handle(final HttpExchange ex) throws IOException {
		// Any unexpired access token is accepted whatever its scope, whereas Google answers 403
		// for tokens without a Tasks scope.
		final String user = oauth.userOf(ex.getRequestHeaders().getFirst("Authorization"));
		try {
			if (user == null) {
				ex.getResponseHeaders().set("WWW-Authenticate",
						"Bearer realm=\"https://accounts.google.com/\", error=\"invalid_token\"");
				throw new Failure(401, "authError", "Invalid Credentials");
			}
			final String override = ex.getRequestHeaders().getFirst("X-HTTP-Method-Override");
			final String method = override != null && "POST".equals(ex.getRequestMethod()) ? override
					: ex.getRequestMethod();
			final byte[] body = GoogleStandIn.body(ex);
			final JsonNode in = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
			final String[] path = ex.getRequestURI().getPath().substring("/tasks/v1/".length()).split("/");
			final JsonNode out;
			synchronized (this) {
				out = route(account(user), method.toUpperCase(), path, GoogleStandIn.query(ex), in);
			}
			if (out == null) {
				GoogleStandIn.send(ex, 204, null, null);
			} else {
				GoogleStandIn.json(ex, 200, out);
			}
		} catch (final JsonProcessingException e) {
			error(ex, new Failure(400, "parseError", "Parse Error"));
		} catch (final Failure f) {
			error(ex, f);
		}
	}

	private JsonNode route(final Account a, final String method, final String[] p, final Map<String, String> q,
			final JsonNode in) {
		if (p.length >= 3 && p[0].equals("users") && p[1].equals("@me") && p[2].equals("lists")) {
			if (p.length == 3 && method.equals("GET")) {
				final List<ObjectNode> all = new ArrayList<>();
				a.lists.values().forEach(l -> all.add(l.json));
				return page("tasks#taskLists", all, q, 1000, 1000);
			} else if (p.length == 3 && method.equals("POST")) {
				return newList(a, in.path("title").asText("")).json;
			} else if (p.length == 4) {
				final TaskList list = list(a, p[3]);
				switch (method) {
				case "GET":
					return list.json;
				case "PUT", "PATCH":
					if (in.hasNonNull("title")) {
						list.json.put("title", in.get("title").asText());
					}
					return touch(list.json);
				case "DELETE":
					if (list.json.get("id").asText().equals(a.defaultId)) {
						throw new Failure(400, "invalid", "Invalid Value");
					}
					a.lists.remove(list.json.get("id").asText());
					return null;
				default:
				}
			}
		} else if (p.length >= 3 && p[0].equals("lists") && p[2].equals("tasks")) {
			final TaskList list = list(a, p[1]);
			if (p.length == 3 && method.equals("GET")) {
				return listTasks(list, q);
			} else if (p.length == 3 && method.equals("POST")) {
				final ObjectNode task = JSON.createObjectNode().put("kind", "tasks#task");
				task.put("id", GoogleStandIn.newId(16)).put("selfLink", BASE + "lists/" + list.json.get("id").asText()
						+ "/tasks/" + task.get("id").asText());
				write(task, in, true);
				place(list, task, q.get("parent"), q.get("previous"));
				return task;
			} else if (p.length == 4) {
				final ObjectNode task = task(list, p[3]);
				switch (method) {
				case "GET":
					return task;
				case "PUT", "PATCH":
					return write(task, in, method.equals("PUT"));
				case "DELETE":
					for (final ObjectNode t : list.tasks) {
						if (t == task || isBelow(list, t, task)) {
							touch(t.put("deleted", true));
						}
					}
					return null;
				default:
				}
			} else if (p.length == 5 && p[4].equals("move") && method.equals("POST")) {
				final ObjectNode task = task(list, p[3]);
				final int index = list.tasks.indexOf(task);
				list.tasks.remove(index);
				try {
					place(list, task, q.get("parent"), q.get("previous"));
				} catch (final Failure f) {
					list.tasks.add(index, task);
					throw f;
				}
				return task;
			}
		}
		// Other Tasks API methods, such as POST lists/{l}/clear, fall through to 404 here instead
		// of being served.
		throw new Failure(404, "notFound", "Not Found");
	}

	private Account account(final String user) {
		return accounts.computeIfAbsent(user, u -> {
			final Account a = new Account();
			a.defaultId = newList(a, "My Tasks").json.get("id").asText();
			return a;
		});
	}

	private TaskList newList(final Account a, final String title) {
		final String id = GoogleStandIn.newId(16);
		final TaskList list = new TaskList(JSON.createObjectNode().put("kind", "tasks#taskList").put("id", id)
				.put("title", title).put("selfLink", BASE + "users/@me/lists/" + id));
		touch(list.json);
		a.lists.put(id, list);
		return list;
	}

	private static TaskList list(final Account a, final String id) {
		final TaskList list = a.lists.get(id.equals("@default") ? a.defaultId : id);
		if (list == null) {
			throw new Failure(404, "notFound", "Not Found");
		}
		return list;
	}

	private static ObjectNode task(final TaskList list, final String id) {
		for (final ObjectNode t : list.tasks) {
			if (t.get("id").asText().equals(id)) {
				return t;
			}
		}
		throw new Failure(404, "notFound", "Not Found");
	}

	/** Tasks in tree order (each parent before its children), filtered as the query asks. */
	private static JsonNode listTasks(final TaskList list, final Map<String, String> q) {
		// Only showCompleted, showHidden, showDeleted, maxResults and pageToken are honoured.
		// Google's filters dueMin, dueMax, completedMin, completedMax and updatedMin are ignored
		// here.
		final List<ObjectNode> tree = new ArrayList<>();
		addChildren(list, null, tree);
		tree.removeIf(t -> "false".equals(q.get("showCompleted")) && "completed".equals(t.path("status").asText()));
		tree.removeIf(t -> t.path("hidden").asBoolean() && !"true".equals(q.get("showHidden")));
		tree.removeIf(t -> t.path("deleted").asBoolean() && !"true".equals(q.get("showDeleted")));
		return page("tasks#tasks", tree, q, 20, 100);
	}

	private static void addChildren(final TaskList list, final String parent, final List<ObjectNode> out) {
		for (final ObjectNode t : list.tasks) {
			if (Objects.equals(parent, t.path("parent").textValue())) {
				out.add(t);
				addChildren(list, t.get("id").asText(), out);
			}
		}
	}

	/** One page; the page token is the offset of the next item. */
	private static JsonNode page(final String kind, final List<ObjectNode> items, final Map<String, String> q,
			final int defaultSize, final int maxSize) {
		final int size;
		final int start;
		try {
			size = Math.min(maxSize, Integer.parseInt(q.getOrDefault("maxResults", "" + defaultSize)));
			start = Integer.parseInt(q.getOrDefault("pageToken", "0"));
		} catch (final NumberFormatException e) {
			throw new Failure(400, "invalid", "Invalid Value");
		}
		if (size < 1 || start < 0 || start > items.size()) {
			throw new Failure(400, "invalid", "Invalid Value");
		}
		final ObjectNode result = JSON.createObjectNode().put("kind", kind);
		final int end = Math.min(items.size(), start + size);
		if (end > start) {
			items.subList(start, end).forEach(result.putArray("items")::add);
		}
		if (end < items.size()) {
			result.put("nextPageToken", "" + end);
		}
		return result;
	}

	/** Copies the writable fields; PUT (replace) drops the missing ones. Keeps status and completed consistent. */
	private ObjectNode write(final ObjectNode task, final JsonNode in, final boolean replace) {
		for (final String field : WRITABLE) {
			final JsonNode value = in.get(field);
			if (value == null ? replace : value.isNull() || (value.isBoolean() && !value.asBoolean())) {
				task.remove(field);
			} else if (value != null) {
				task.set(field, value.isBoolean() ? value : JSON.getNodeFactory().textNode(value.asText()));
			}
		}
		final String status = task.path("status").asText("needsAction");
		if (!status.equals("needsAction") && !status.equals("completed")) {
			throw new Failure(400, "invalid", "Invalid Value");
		}
		task.put("status", status);
		if (status.equals("needsAction")) {
			task.remove("completed");
		} else if (!task.has("completed")) {
			task.put("completed", now());
		}
		if (task.has("due") && task.get("due").asText().length() >= 10) {
			task.put("due", task.get("due").asText().substring(0, 10) + "T00:00:00.000Z");
		}
		return touch(task);
	}

	/** Puts the task (not in the list) under parent, right after previous or first, and renumbers. */
	private void place(final TaskList list, final ObjectNode task, final String parent, final String previous) {
		final boolean hasParent = parent != null && !parent.isEmpty();
		if (hasParent && (parent.equals(task.path("id").asText()) || isBelow(list, task(list, parent), task))) {
			throw new Failure(400, "invalid", "Invalid Value");
		}
		int index = 0;
		if (previous != null && !previous.isEmpty()) {
			final ObjectNode prev = task(list, previous);
			if (!Objects.equals(hasParent ? parent : null, prev.path("parent").textValue())) {
				throw new Failure(400, "invalid", "Invalid Value");
			}
			index = list.tasks.indexOf(prev) + 1;
		}
		if (hasParent) {
			task.put("parent", parent);
		} else {
			task.remove("parent");
		}
		list.tasks.add(index, task);
		renumber(list);
		touch(task);
	}

	/** True if t lies in the subtree below ancestor. */
	private static boolean isBelow(final TaskList list, final ObjectNode t, final ObjectNode ancestor) {
		for (String p = t.path("parent").textValue(); p != null; p = task(list, p).path("parent").textValue()) {
			if (p.equals(ancestor.path("id").asText())) {
				return true;
			}
		}
		return false;
	}

	private static void renumber(final TaskList list) {
		final Map<String, Integer> next = new HashMap<>();
		for (final ObjectNode t : list.tasks) {
			final int position = next.merge(t.path("parent").asText(""), 1, Integer::sum) - 1;
			t.put("position", String.format("%020d", position));
		}
	}

	private ObjectNode touch(final ObjectNode node) {
		return node.put("updated", now());
	}

	/** RFC 3339 time in milliseconds, strictly increasing so that every change has its own time. */
	private synchronized String now() {
		lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate + 1);
		return Instant.ofEpochMilli(lastUpdate).toString().replaceFirst("(:\\d\\d)Z$", "$1.000Z");
	}

	private static void error(final HttpExchange ex, final Failure f) throws IOException {
		final ObjectNode error = JSON.createObjectNode();
		error.putObject("error").put("code", f.status).put("message", f.getMessage()).putArray("errors")
				.addObject().put("domain", "global").put("reason", f.reason).put("message", f.getMessage());
		GoogleStandIn.json(ex, f.status, error);
	}
}
