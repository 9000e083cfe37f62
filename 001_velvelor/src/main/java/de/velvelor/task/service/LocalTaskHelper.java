/*
 * Static helpers that work on a task: one copies a task's content onto another task, the other
 * builds a mailto URI to share a task by email.
 */
package de.velvelor.task.service;

import de.velvelor.application.i18n.Labels;
import de.velvelor.base.entity.Link;
import de.velvelor.base.util.XUrlUtils;
import de.velvelor.task.entity.LocalTask;

import java.net.URI;
import java.text.DateFormat;

public final class LocalTaskHelper {

	/**
	 * Copies completion, expand state, Google id, modification time, name, note, due date and a
	 * copy made by Link.copyLinkList. Id, list, parent, position and deleted flag are left alone,
	 * so the target keeps its own place in the hierarchy.
	 */
	public static void copyTaskMetaData(final LocalTask src, final LocalTask target) {
		assert src != null;
		assert target != null;

		// copy basic information
		target.setCompletedDate(src.getCompletedDate());
		target.setExpanded(src.isExpanded());
		target.setGoogleId(src.getGoogleId());
		target.setLastModified(src.getLastModified());
		target.setName(src.getName());
		target.setNote(src.getNote());
		target.setTaskDate(src.getTaskDate());
		target.setLinks(Link.copyLinkList(src.getLinks()));
	}

	/**
	 * The subject is the encoded name. For a task with a due date and the note "Buy milk", the
	 * body is the due-date label, a space, the formatted date, a blank line, then "Buy milk". The
	 * whole body is encoded at the end.
	 */
	public static URI toMailUri(final LocalTask task, final DateFormat dateFormat) {
		assert task != null;
		assert dateFormat != null;

		final String subject = XUrlUtils.encodeUrl(task.getName());
		final StringBuilder body = new StringBuilder();

		// due date
		if (task.getTaskDate() != null) {
			body.append(Labels.EDITTASKVIEW_DUEDATE.getString());
			body.append(" "); //$NON-NLS-1$
			body.append(dateFormat.format(task.getTaskDate()));
			body.append("\n\n"); //$NON-NLS-1$
		}

		// notes
		if (task.getNote() != null) {
			body.append(task.getNote());
		}

		return URI.create("mailto:?subject=" + subject + "&body=" + XUrlUtils.encodeUrl(body.toString())); //$NON-NLS-1$
	}
}
