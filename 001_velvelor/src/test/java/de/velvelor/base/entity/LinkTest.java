/*
 * Stores a task with two links through the local task service and reads it back by id. It compares
 * each link's type, description and URL in order. The first URL contains "?", "=" and "&". The
 * second link has a null type and a null description. Both must come back unchanged.
 */
package de.velvelor.base.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.velvelor.TestApp;
import de.velvelor.task.entity.LocalTask;
import de.velvelor.task.service.ILocalTaskService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Links stored in the TASK table and read back, as LocalTaskEntityMapper writes them. */
class LinkTest {

	private static Link link(String type, String description, String url) {
		Link l = new Link();
		l.setType(type);
		l.setDescription(description);
		l.setLink(url);
		return l;
	}

	private static String show(List<Link> links) {
		return links.stream().map(l -> l.getType() + "/" + l.getDescription() + "/" + l.getLink())
		        .collect(Collectors.joining(", "));
	}

	@Test
	void linksSurviveTheDatabase() throws Exception {
		ILocalTaskService tasks = TestApp.services().getLocalTaskService();
		LocalTask task = new LocalTask(null, System.nanoTime(), "LinkTest");
		task.setLinks(List.of(link("email", "Mail from Bob", "https://mail.example/m?a=1&b=2"),
		        link(null, null, "https://b.example/")));
		tasks.createTask(task, true);

		// Null fields print as "null", so the second link must come back with null type and
		// description, not with empty strings.
		assertEquals("email/Mail from Bob/https://mail.example/m?a=1&b=2, null/null/https://b.example/",
		        show(tasks.getTaskById(task.getId()).getLinks()));
	}
}
