/*
 * Keeps observable JavaFX properties for date formats, first day of week, language and locale,
 * filled from the GeneralPref preferences at construction. The constructor reads the preferences
 * once, fills the format and weekday properties, and builds the locale from the language code. It
 * then registers a listener for general preference change notifications. That listener calls only
 * updateProperties, so formats and weekday follow later changes while language and locale keep
 * their construction-time values.
 */
package de.velvelor.application.i18n;

import de.velvelor.application.Constants;
import de.velvelor.base.notification.INotificationManager;
import de.velvelor.preference.entity.GeneralPref;
import de.velvelor.preference.enums.WeekDayEnum;
import de.velvelor.preference.notifications.AbstractPrefChangeNotification;
import de.velvelor.preference.service.IPreferenceService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class I18nPropertyHolder {
	private final ObjectProperty<DateFormat> dateFormatLong = new SimpleObjectProperty<>();
	private final ObjectProperty<DateFormat> dateFormatShort = new SimpleObjectProperty<>();
	private final ObjectProperty<DateFormat> dateTimeFormatLong = new SimpleObjectProperty<>();
	private final ObjectProperty<WeekDayEnum> firstDayOfWeek = new SimpleObjectProperty<>();
	private final IntegerProperty firstDayOfWeekInt = new SimpleIntegerProperty();
	private final StringProperty language = new SimpleStringProperty();
	private final ObjectProperty<Locale> locale = new SimpleObjectProperty<>();

	public I18nPropertyHolder(IPreferenceService preferenceService, INotificationManager notificationManager) {
		// Assertions run only with -ea; without it a null argument fails later with a
		// NullPointerException on first use.
		assert preferenceService != null;
		assert notificationManager != null;

		GeneralPref generalPref = preferenceService.getPreferenes(GeneralPref.class);
		updateProperties(generalPref);
		// The Locale gets a language but no country, so a code such as "de" yields language "de"
		// with an empty country.
		updateLocale(new Locale(generalPref.getLanguageCode()));
		// The lambda receives the notification's new GeneralPref, which updateProperties asserts
		// is non-null.
		notificationManager.addNotificationListener(AbstractPrefChangeNotification.GenralPrefChangeNotification.class, n -> updateProperties(n.getNewValue()));
	}

	public ReadOnlyObjectProperty<DateFormat> dateFormatLongProperty() {
		return dateFormatLong;
	}

	public ReadOnlyObjectProperty<DateFormat> dateFormatShortProperty() {
		return dateFormatShort;
	}

	public ObjectProperty<DateFormat> dateTimeFormatLongProperty() {
		return dateTimeFormatLong;
	}

	public ReadOnlyIntegerProperty firstDayOfWeekIntProperty() {
		return firstDayOfWeekInt;
	}

	public ReadOnlyObjectProperty<WeekDayEnum> firstDayOfWeekProperty() {
		return firstDayOfWeek;
	}

	public DateFormat getDateFormatLong() {
		return dateFormatLong.get();
	}

	public DateFormat getDateFormatShort() {
		return dateFormatShort.get();
	}

	public DateFormat getDateTimeFormatLong() {
		return dateTimeFormatLong.get();
	}

	public WeekDayEnum getFirstDayOfWeek() {
		return firstDayOfWeek.get();
	}

	public int getFirstDayOfWeekInt() {
		return firstDayOfWeekInt.get();
	}

	public String getLanguage() {
		return language.get();
	}

	public Locale getLocale() {
		return locale.get();
	}

	public ReadOnlyStringProperty languageProperty() {
		return language;
	}

	public ReadOnlyObjectProperty<Locale> localeProperty() {
		return locale;
	}

	private void updateLocale(Locale locale) {
		// language is set before locale, so a listener on locale that reads getLanguage already
		// sees the matching value.
		this.language.set(locale.getLanguage());
		this.locale.set(locale);
	}

	private void updateProperties(GeneralPref pref) {
		assert pref != null;
		firstDayOfWeek.set(pref.getFirstDayOfWeek());
		// The enum's id is mirrored as an int so numeric bindings stay in step with
		// firstDayOfWeek.
		firstDayOfWeekInt.set(pref.getFirstDayOfWeek().getId());
		dateFormatShort.set(pref.getDateFormat().getFormatShort());
		dateFormatLong.set(pref.getDateFormat().getFormatLong());
		// The date part comes from the long format's toPattern, and a new object is built on each
		// call; a long pattern dd.MM.yyyy with a time format HH:mm would give "dd.MM.yyyy HH:mm".
		dateTimeFormatLong.set(new SimpleDateFormat(pref.getDateFormat().getFormatLong().toPattern() + " " + Constants.TIME_FORMAT));
	}

}
