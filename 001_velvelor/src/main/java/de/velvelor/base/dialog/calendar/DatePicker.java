/*
 * Edits one optional date through a text field and a popup month grid, with selectedDate as the
 * single value both feed. Text is parsed into it on Enter or focus loss, a day button sets it
 * directly, and a listener on it rewrites the text with dateFormat. The popup reuses one Calendar,
 * month, across calls, so showPopup resets it before the arrow buttons step it with showMonth. A
 * text that fails to parse keeps the previous date and gets its text back.
 */
package de.velvelor.base.dialog.calendar;

import de.velvelor.base.dialog.control.ArrowButton;
import de.velvelor.base.util.XStringUtils;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Text field for a date with a popup calendar. The text is parsed with the given format, an empty text means no date.
 */
public class DatePicker extends HBox {
	private static final Log LOG = LogFactory.getLog(DatePicker.class);

	private final ObjectProperty<Date> selectedDate = new SimpleObjectProperty<>();
	private final TextField textField = new TextField();
	private final Popup popup = new Popup();
	private final GridPane dayGrid = new GridPane();
	private final Label monthLabel = new Label();
	private final DateFormat dateFormat;
	private final DateFormat monthFormat;
	private final Locale locale;
	private final int firstDayOfWeek;
	private final Calendar month;

	/**
	 * @param firstDayOfWeek first day of the week in the popup, a {@link Calendar} day like {@link Calendar#MONDAY}
	 */
	public DatePicker(final Locale locale, final DateFormat dateFormat, final int firstDayOfWeek) {
		this.locale = locale;
		this.dateFormat = dateFormat;
		this.firstDayOfWeek = firstDayOfWeek;
		// The standalone month name form, followed by the four-digit year, labels the popup
		// header.
		this.monthFormat = new SimpleDateFormat("LLLL yyyy", locale);
		this.month = Calendar.getInstance(locale);

		// handlers run before the onKeyPressed handler and focus listeners of subclasses
		textField.addEventHandler(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.ENTER) {
				parseTextField();
			}
		});
		textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				parseTextField();
			}
		});
		// Fires only when the value actually changes, which is why parseTextField also calls
		// updateTextField itself.
		selectedDate.addListener((observable, oldValue, newValue) -> updateTextField());

		// not focus traversable, so clicking it keeps the focus in the text field
		final Button popupButton = new ArrowButton(ArrowButton.Direction.DOWN);
		popupButton.setFocusTraversable(false);
		popupButton.setOnAction(event -> showPopup());

		HBox.setHgrow(textField, Priority.ALWAYS);
		setAlignment(Pos.CENTER_LEFT);
		getChildren().addAll(textField, popupButton);

		popup.setAutoHide(true);
		popup.getContent().add(createCalendarPane());
	}

	public void enableTextFieldPrompt() {
		if (dateFormat instanceof SimpleDateFormat) {
			textField.setPromptText(((SimpleDateFormat) dateFormat).toPattern());
		}
	}

	public Date getSelectedDate() {
		return selectedDate.get();
	}

	public TextField getTextField() {
		return textField;
	}

	public ObjectProperty<Date> selectedDateProperty() {
		return selectedDate;
	}

	protected void updateTextField() {
		final Date date = selectedDate.get();
		textField.setText(date == null ? "" : dateFormat.format(date));
	}

	private Node createCalendarPane() {
		final Button previous = new ArrowButton(ArrowButton.Direction.LEFT);
		previous.setOnAction(event -> showMonth(-1));
		final Button next = new ArrowButton(ArrowButton.Direction.RIGHT);
		next.setOnAction(event -> showMonth(1));

		monthLabel.setMaxWidth(Double.MAX_VALUE);
		monthLabel.setAlignment(Pos.CENTER);
		HBox.setHgrow(monthLabel, Priority.ALWAYS);
		final HBox header = new HBox(previous, monthLabel, next);
		header.setAlignment(Pos.CENTER);

		dayGrid.setHgap(2);
		dayGrid.setVgap(2);

		final VBox pane = new VBox(5, header, dayGrid);
		pane.setStyle("-fx-background-color: white; -fx-border-color: gray; -fx-padding: 5;");
		return pane;
	}

	private void parseTextField() {
		// A null text is mapped to null so that it is handled like a blank text and clears the
		// date.
		final String text = textField.getText() == null ? null : textField.getText().trim();
		if (XStringUtils.isEmpty(text)) {
			selectedDate.set(null);
		} else {
			try {
				selectedDate.set(dateFormat.parse(text));
			} catch (final ParseException e) {
				LOG.debug("Invalid date '" + text + "', keeping " + selectedDate.get());
			}
		}
		// Runs even when the date did not change. It replaces an unparsable entry, or a different
		// spelling of the same date, with the formatted form of the kept date.
		updateTextField();
	}

	private void showPopup() {
		final Date date = selectedDate.get();
		// Zeroing the time fields makes every day date cloned from month fall at midnight.
		month.setTime(date != null ? date : new Date());
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		showMonth(0);

		// Screen coordinates of the field, so the popup opens just below its lower left corner.
		final Bounds bounds = textField.localToScreen(textField.getBoundsInLocal());
		popup.show(textField, bounds.getMinX(), bounds.getMaxY());
	}

	/**
	 * Fills the day grid with the month <code>delta</code> months away from the one shown.
	 */
	private void showMonth(final int delta) {
		// Day 1 is set before the month is shifted, so the offset below is computed from the
		// weekday of the first. A delta of 0 only redraws the current month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, delta);
		monthLabel.setText(monthFormat.format(month.getTime()));
		dayGrid.getChildren().clear();

		final String[] weekdays = DateFormatSymbols.getInstance(locale).getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// getShortWeekdays is indexed by Calendar day, 1 for Sunday to 7 for Saturday, with
			// index 0 unused. With MONDAY (2) as the first day, i=0 gives index 2 (Monday) and i=6
			// gives 7 % 7 + 1 = 1 (Sunday).
			final Label weekday = new Label(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]);
			GridPane.setHalignment(weekday, HPos.CENTER);
			dayGrid.add(weekday, i, 0);
		}

		// The selection is matched by formatted text, so any date with the same formatted text is
		// shown bold.
		final String selected = selectedDate.get() == null ? null : dateFormat.format(selectedDate.get());
		// This is the number of empty cells before day 1. If the first is a Wednesday (4) and the
		// week starts Monday (2), (4 - 2 + 7) % 7 = 2, so day 1 goes to column 2.
		final int offset = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		final Calendar day = (Calendar) month.clone();
		for (int d = 1; d <= month.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			day.set(Calendar.DAY_OF_MONTH, d);
			final Date date = day.getTime();
			final Button button = new Button(String.valueOf(d));
			button.setMaxWidth(Double.MAX_VALUE);
			button.setFocusTraversable(false);
			if (dateFormat.format(date).equals(selected)) {
				button.setStyle("-fx-font-weight: bold;");
			}
			button.setOnAction(event -> {
				popup.hide();
				selectedDate.set(date);
			});
			// Row 0 holds the weekday labels. With offset 2, day 6 lands at column (2 + 5) % 7 = 0
			// and row 7 / 7 + 1 = 2.
			dayGrid.add(button, (offset + d - 1) % 7, (offset + d - 1) / 7 + 1);
		}
	}
}
