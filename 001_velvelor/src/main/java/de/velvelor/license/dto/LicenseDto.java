package de.velvelor.license.dto;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;

/**
 * The content of a licence: owner, Google account and an optional expiration
 * date ({@code null} means unlimited).
 */
public class LicenseDto {

	private String accountName;

	private Date expirationDate;

	private String firstName;

	private String lastName;

	public String getAccountName() {
		return accountName;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setAccountName(final String accountName) {
		this.accountName = accountName;
	}

	public void setExpirationDate(final Date expirationDate) {
		this.expirationDate = expirationDate;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	/**
	 * @return the days from today to the expiration date ({@code <= 0}: expired),
	 *         {@link Long#MAX_VALUE} for an unlimited licence
	 */
	public long timeToLive() {
		if (expirationDate == null) {
			return Long.MAX_VALUE;
		}
		final LocalDate expiration = expirationDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		return ChronoUnit.DAYS.between(LocalDate.now(), expiration);
	}
}
