/*
 * Holds the general application settings (date format, first day of week, theme, font scale and
 * family, language, and the minimize-on-startup and minimize-on-close switches), each in a JavaFX
 * property that views can bind. Three defaults are worked out from the JVM's default locale at
 * construction time by private static helpers, and one of these also asks ResourceManager for the
 * supported locales. Getters and setters wrap the property values, and xclone copies every setting
 * into a new instance.
 */
package de.velvelor.preference.entity;

import de.velvelor.base.i18n.ResourceManager;
import de.velvelor.preference.enums.DateFormatEnum;
import de.velvelor.preference.enums.ThemeEnum;
import de.velvelor.preference.enums.WeekDayEnum;

import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class GeneralPref extends AbstractPref {

	/**
	 * Computed for each instance when it is built, so a later change to the default locale affects
	 * only instances created afterwards.
	 */
	private final ObjectProperty<DateFormatEnum> dateFormat = new SimpleObjectProperty<>(GeneralPref.getDateFormatDefault());

	private final ObjectProperty<WeekDayEnum> firstDayOfWeek = new SimpleObjectProperty<>(GeneralPref.getFirstDayOfWeekDefault());

    private final ObjectProperty<ThemeEnum> theme = new SimpleObjectProperty<>(ThemeEnum.STANDARD);

	private final IntegerProperty fontScale = new SimpleIntegerProperty(0);

	private final StringProperty fontFamily = new SimpleStringProperty("System");//$NON-NLS-1$

	private final StringProperty languageCode = new SimpleStringProperty(getDefaultLanguage());

	private final BooleanProperty minimizeOnStartup = new SimpleBooleanProperty(false);

	private final BooleanProperty minimizeOnClose = new SimpleBooleanProperty(true);

	/**
	 * Locale.equals compares language, country and variant, so only exactly en, en_GB or en_US
	 * give the month-first format; en_CA or de_DE, for example, fall through to the day-first
	 * format.
	 */
	private static DateFormatEnum getDateFormatDefault() {
		Locale def = Locale.getDefault();
		if (def.equals(Locale.ENGLISH)) {
			return DateFormatEnum.MONTH_DAY_YEAR_EN;
		} else if (def.equals(Locale.UK)) {
			return DateFormatEnum.MONTH_DAY_YEAR_EN;
		} else if (def.equals(Locale.US)) {
			return DateFormatEnum.MONTH_DAY_YEAR_EN;
		}
		return DateFormatEnum.DAY_MONTH_YEAR_EU;
	}

	/**
	 * Picks the first supported locale, in the set's iteration order, whose language code equals
	 * the default locale's language. With a default of de_DE and a supported de locale this gives
	 * "de". Country is ignored, and when nothing matches the result is "en".
	 */
	private static String getDefaultLanguage() {
		final Locale defaultLocale = Locale.getDefault();
		final Set<Locale> locales = ResourceManager.getInstance().getSupportedLocales();
		for (Locale language : locales) {
			if (language.getLanguage().equals(defaultLocale.getLanguage())) {
				return language.getLanguage();
			}
		}
		return Locale.ENGLISH.getLanguage();
	}

	/**
	 * Maps the Calendar weekday constant for the default locale onto WeekDayEnum; the default
	 * branch returns null, which would leave the property empty.
	 */
	private static WeekDayEnum getFirstDayOfWeekDefault() {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		switch (c.getFirstDayOfWeek()) {
		case Calendar.SUNDAY:
			return WeekDayEnum.SUNDAY;
		case Calendar.MONDAY:
			return WeekDayEnum.MONDAY;
		case Calendar.TUESDAY:
			return WeekDayEnum.TUESDAY;
		case Calendar.WEDNESDAY:
			return WeekDayEnum.WEDNESDAY;
		case Calendar.THURSDAY:
			return WeekDayEnum.THURSDAY;
		case Calendar.FRIDAY:
			return WeekDayEnum.FRIDAY;
		case Calendar.SATURDAY:
			return WeekDayEnum.SATURDAY;
		default:
			return null;
		}
	}

	public ObjectProperty<DateFormatEnum> dateFormatProperty() {
		return dateFormat;
	}

	public ObjectProperty<WeekDayEnum> firstDayOfWeekProperty() {
		return firstDayOfWeek;
	}

	public StringProperty fontFamilyProperty() {
		return fontFamily;
	}

	public IntegerProperty fontScaleProperty() {
		return fontScale;
	}

	public DateFormatEnum getDateFormat() {
		return this.dateFormat.get();
	}

	public WeekDayEnum getFirstDayOfWeek() {
		return this.firstDayOfWeek.getValue();
	}

	public String getFontFamily() {
		return fontFamily.get();
	}

	/**
	 * Boxes the primitive property value, so the result is never null.
	 */
	public Integer getFontScale() {
		return fontScale.get();
	}

	public String getLanguageCode() {
		return languageCode.get();
	}

    public ThemeEnum getTheme() {
        return theme.get();
    }

	public boolean isMinimizeOnStartup() {
		return minimizeOnStartup.getValue();
	}

	public boolean isMinimizeOnClose() {
		return minimizeOnClose.get();
	}

	public StringProperty languageCodeProperty() {
		return languageCode;
	}

	public BooleanProperty minimizeOnStartupProperty() {
		return minimizeOnStartup;
	}

	public void setDateFormat(DateFormatEnum dateFormat) {
		this.dateFormat.set(dateFormat);
	}

	public void setFirstDayOfWeek(WeekDayEnum firstDayOfWeek) {
		this.firstDayOfWeek.setValue(firstDayOfWeek);
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily.set(fontFamily);
	}

	/**
	 * Unboxes its argument, so a null scale throws NullPointerException.
	 */
	public void setFontScale(Integer fontScale) {
		this.fontScale.set(fontScale);
	}

	public void setLanguageCode(String language) {
		this.languageCode.set(language);
	}

	public void setMinimizeOnStartup(boolean minimizeOnStartup) {
		this.minimizeOnStartup.set(minimizeOnStartup);
	}

	public void setMinimizeOnClose(boolean minimizeOnClose) {
		this.minimizeOnClose.set(minimizeOnClose);
	}

    public void setTheme(ThemeEnum theme) {
        this.theme.set(theme);
    }

	public BooleanProperty minimizeOnCloseProperty() {
		return minimizeOnClose;
	}

    public ObjectProperty<ThemeEnum> themeProperty() {
        return theme;
    }

	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Appends the property objects rather than their values, so each entry shows the
		// property's own toString.
		StringBuilder builder = new StringBuilder();
		builder.append("GeneralPref [dateFormat=");
		builder.append(dateFormat);
		builder.append(", firstDayOfWeek=");
		builder.append(firstDayOfWeek);
		builder.append(", fontScale=");
		builder.append(fontScale);
		builder.append(", language=");
		builder.append(languageCode);
		builder.append(", minimizeOnStartup=");
		builder.append(minimizeOnStartup);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Building the new instance first runs the locale-based defaults and the ResourceManager
	 * lookup again, and then all eight settings are overwritten with this instance's values. The
	 * new property objects mean listeners on this instance are not carried over.
	 */
	@Override
	public GeneralPref xclone() {
		GeneralPref p = new GeneralPref();
		p.setFontFamily(getFontFamily());
		p.setFontScale(getFontScale());
		p.setMinimizeOnStartup(isMinimizeOnStartup());
		p.setLanguageCode(getLanguageCode());
		p.setFirstDayOfWeek(getFirstDayOfWeek());
		p.setDateFormat(getDateFormat());
        p.setTheme(getTheme());
		p.setMinimizeOnClose(isMinimizeOnClose());
		return p;
	}

}
