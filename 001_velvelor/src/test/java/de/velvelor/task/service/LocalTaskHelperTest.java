/*
 * Checks that a task's name becomes the percent-encoded subject of a mailto URI, and its due date
 * and note the body.
 */
package de.velvelor.task.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.velvelor.TestApp;
import de.velvelor.base.util.XDateUtils;
import de.velvelor.task.entity.LocalTask;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

/** Send as mail: the mailto URI handed to the mail client. */
class LocalTaskHelperTest {

	@Test
	void mailUriCarriesNameDueDateAndNote() throws Exception {
		TestApp.services();
		LocalTask task = new LocalTask();
		task.setName("Milk & bread?");
		task.setTaskDate(XDateUtils.createDate(2024, 5, 6));
		task.setNote("2 l\nwhole=yes");
		// Spaces, &, ?, = and line breaks are percent-encoded; the body is "Due date: ", the
		// formatted date, an empty line, then the note.
		assertEquals("mailto:?subject=Milk%20%26%20bread%3F&body=Due%20date%3A%2006.05.2024%0A%0A2%20l%0Awhole%3Dyes",
		        LocalTaskHelper.toMailUri(task, new SimpleDateFormat("dd.MM.yyyy")).toString());
	}
}
