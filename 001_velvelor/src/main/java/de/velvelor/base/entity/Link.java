package de.velvelor.base.entity;

import de.velvelor.base.dao.AbstractDao;
import de.velvelor.base.util.XStringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A link attached to a task (e.g. the mail a task was created from).
 */
public class Link implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return a copy of the list and its links or {@code null}
	 */
	public static List<Link> copyLinkList(final List<Link> links) {
		if (links == null) {
			return null;
		}
		final List<Link> copy = new ArrayList<>(links.size());
		for (final Link link : links) {
			copy.add(link != null ? new Link(link.type, link.description, link.link) : null);
		}
		return copy;
	}

	/**
	 * Inverse of {@link #toDbString(Link)}. Empty fields become {@code null}.
	 */
	public static Link fromDbString(final String dbString) {
		if (XStringUtils.isEmpty(dbString)) {
			return null;
		}
		final String[] parts = XStringUtils.splitExt(dbString, AbstractDao.OBJECT_PROP_DELIMITER.charAt(0), true);
		return new Link(parts[0], parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
	}

	/**
	 * @return type, description and link separated by
	 *         {@link AbstractDao#OBJECT_PROP_DELIMITER}; {@code null} fields are
	 *         written as empty strings
	 */
	public static String toDbString(final Link link) {
		if (link == null) {
			return null;
		}
		return nullToEmpty(link.type) + AbstractDao.OBJECT_PROP_DELIMITER + nullToEmpty(link.description)
				+ AbstractDao.OBJECT_PROP_DELIMITER + nullToEmpty(link.link);
	}

	private static String nullToEmpty(final String s) {
		return s != null ? s : "";
	}

	private String description;

	private String link;

	private String type;

	public Link() {
	}

	private Link(final String type, final String description, final String link) {
		this.type = type;
		this.description = description;
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public String getLink() {
		return link;
	}

	public String getType() {
		return type;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public void setLink(final String link) {
		this.link = link;
	}

	public void setType(final String type) {
		this.type = type;
	}
}
