package de.velvelor.base.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for dates. All methods return <code>null</code> for a <code>null</code> date.
 */
public final class XDateUtils {

	/** the pattern of {@link #format(Date)}. */
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Adds an amount to a calendar field of the date.
	 * 
	 * @param d      the date
	 * @param field  the {@link Calendar} field, e.g. {@link Calendar#DATE}
	 * @param amount the amount to add (may be negative)
	 * @return the new date
	 */
	public static Date add(final Date d, final int field, final int amount) {
		final Calendar c = getCalendar(d);
		if (c == null) {
			return null;
		}
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * Creates a date without time.
	 * 
	 * @param year  the year
	 * @param month the month, 1-based (1 = January)
	 * @param day   the day of the month
	 * @return the date
	 */
	public static Date createDate(final int year, final int month, final int day) {
		// clear() zeroes hour, minute, second and millisecond; set(year, month, day) alone would
		// keep the current time of day.
		final Calendar c = Calendar.getInstance();
		c.clear();
		// Calendar months are 0-based, so month 1 becomes JANUARY (0).
		c.set(year, month - 1, day);
		return c.getTime();
	}

	/**
	 * Formats the date with the pattern "yyyy-MM-dd HH:mm:ss".
	 * 
	 * @param d the date
	 * @return the string
	 */
	public static String format(final Date d) {
		// A new format on each call, because SimpleDateFormat keeps state and must not be shared
		// between threads unsynchronized.
		return format(d, new SimpleDateFormat(DEFAULT_PATTERN));
	}

	/**
	 * Formats the date.
	 * 
	 * @param d  the date
	 * @param df the format
	 * @return the string
	 */
	public static String format(final Date d, final DateFormat df) {
		return d == null ? null : df.format(d);
	}

	/**
	 * Formats the date, synchronized on the format, which may be shared.
	 * 
	 * @param d  the date
	 * @param df the format
	 * @return the string
	 */
	public static String formatSync(final Date d, final DateFormat df) {
		// Only protects the format if every other user of the shared instance also synchronizes on
		// it.
		synchronized (df) {
			return format(d, df);
		}
	}

	/**
	 * Gets a calendar set to the date.
	 * 
	 * @param d the date
	 * @return the calendar
	 */
	public static Calendar getCalendar(final Date d) {
		if (d == null) {
			return null;
		}
		// Uses the default time zone and locale.
		final Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	/**
	 * Gets the date at midnight.
	 * 
	 * @param d the date
	 * @return the date without time
	 */
	public static Date getDateWithoutTime(final Date d) {
		final Calendar c = getCalendar(d);
		if (c == null) {
			return null;
		}
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * Gets the seven days (without time) of the week that holds the date.
	 * 
	 * @param d              the date
	 * @param firstDayOfWeek the first day of the week, e.g. {@link Calendar#MONDAY}
	 * @return the days, starting with the first day of the week
	 */
	public static Date[] getDaysOfWeek(final Date d, final int firstDayOfWeek) {
		// Time removed first, so all seven days come out at midnight.
		final Calendar c = getCalendar(getDateWithoutTime(d));
		if (c == null) {
			return null;
		}
		// Steps back to the first day of the week. Thursday (5) with MONDAY (2) goes back (5 - 2 +
		// 7) % 7 = 3 days; Sunday (1) goes back 6.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
		final Date[] days = new Date[7];
		for (int i = 0; i < days.length; i++) {
			days[i] = c.getTime();
			c.add(Calendar.DATE, 1);
		}
		return days;
	}

	/**
	 * Parses the string. An empty string gives <code>null</code>.
	 * 
	 * @param s  the string
	 * @param df the format
	 * @return the date
	 * @throws ParseException if the string does not match the format
	 */
	public static Date parse(final String s, final DateFormat df) throws ParseException {
		return XStringUtils.isEmpty(s) ? null : df.parse(s);
	}

	/**
	 * Parses the string, synchronized on the format, which may be shared.
	 * 
	 * @param s  the string
	 * @param df the format
	 * @return the date
	 * @throws ParseException if the string does not match the format
	 */
	public static Date parseSync(final String s, final DateFormat df) throws ParseException {
		synchronized (df) {
			return parse(s, df);
		}
	}

	/**
	 * @return today at midnight
	 */
	public static Date todayWithoutTime() {
		return getDateWithoutTime(new Date());
	}

	/**
	 * @return tomorrow at midnight
	 */
	public static Date tomorrowWithoutTime() {
		// Adds a calendar day, not 24 hours, so the result stays at midnight across daylight
		// saving changes.
		return add(todayWithoutTime(), Calendar.DATE, 1);
	}

	/**
	 * @return yesterday at midnight
	 */
	public static Date yesterdayWithoutTime() {
		return add(todayWithoutTime(), Calendar.DATE, -1);
	}

	private XDateUtils() {
		// stop initialisation
	}

}
