package de.velvelor.account.entity;

import de.velvelor.base.entity.AbstractEntity;

import java.util.Date;

/**
 * A Google account whose tasks are kept locally. The master account is the one
 * named in the licence.
 */
public class Account extends AbstractEntity {

	private static final long serialVersionUID = 1L;

	private Long id;

	/** time of the last local change of the account's content */
	private Date lastModified;

	private Date lastSynchronized;

	private boolean master;

	/** only held while the account is edited, never stored */
	private transient String password;

	/** the Google e-mail address */
	private String user;

	@Override
	public Long getId() {
		return id;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public Date getLastSynchronized() {
		return lastSynchronized;
	}

	public String getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	public boolean isMaster() {
		return master;
	}

	@Override
	public void setId(final Long id) {
		this.id = id;
	}

	public void setLastModified(final Date lastModified) {
		this.lastModified = lastModified;
	}

	public void setLastSynchronized(final Date lastSynchronized) {
		this.lastSynchronized = lastSynchronized;
	}

	public void setMaster(final boolean master) {
		this.master = master;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setUser(final String user) {
		this.user = user;
	}

	@Override
	public String toString() {
		return "Account [id=" + id + ", user=" + user + ", master=" + master + ", lastModified=" + lastModified
				+ ", lastSynchronized=" + lastSynchronized + "]";
	}
}
