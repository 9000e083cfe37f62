/*
 * Text field that accepts digits only and mirrors its content into an Integer property. Typed or
 * pasted text is filtered in replaceText and replaceSelection; the text is parsed into number when
 * the focus state changes, and setting number from code rewrites the text, with the text-to-number
 * direction detaching the number listener while it writes.
 */
package de.velvelor.base.dialog.control;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.TextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NumberTextField extends TextField {
    private static final Log LOG = LogFactory.getLog(NumberTextField.class.getName());

    /**
     * Null when the text is empty or not a valid int.
     */
    private final ObjectProperty<Integer> number = new SimpleObjectProperty<Integer>();

    private final NumberChangeListener numberChangeListener = new NumberChangeListener();

    public NumberTextField() {
        focusedProperty().addListener(new FocusChangeListener(numberChangeListener));
        number.addListener(numberChangeListener);
    }

    public ObjectProperty<Integer> numberProperty() {
        return number;
    }

    @Override
    public void replaceSelection(String text) {
        if (validate(text)) {
            super.replaceSelection(text);
        }
    }

    @Override
    public void replaceText(int start, int end, String text) {
        if (validate(text)) {
            super.replaceText(start, end, text);
        }
    }

    private boolean validate(String text) {
        // The empty string lets deletions through; anything else must be all digits, so "12a" or
        // "-5" is rejected as a whole and the field stays as it was.
        return "".equals(text) || text.matches("[0-9]+");
    }

    private class FocusChangeListener implements InvalidationListener {
        NumberChangeListener numberChangeListener;

        public FocusChangeListener(NumberChangeListener numberChangeListener) {
            this.numberChangeListener = numberChangeListener;
        }

        @Override
        public void invalidated(Observable observable) {
            // Runs on focus changes, so the number lags the text until the field gains or loses
            // focus.
            stringToNumber();
        }

        private void stringToNumber() {
            NumberTextField.LOG.debug("stringToNumber " + textProperty().getValue());

            // Necessary to prevent infinite loop
            number.removeListener(numberChangeListener);
            try {
                number.setValue(Integer.parseInt(textProperty().getValue()));
            } catch (NumberFormatException e) {
                // Empty text, or digits beyond Integer.MAX_VALUE such as "9999999999", give null.
                number.setValue(null);
            }
            number.addListener(numberChangeListener);
        }
    }

    private class NumberChangeListener implements InvalidationListener {
        @Override
        public void invalidated(Observable observable) {
            numberToString();
        }

        private void numberToString() {
            NumberTextField.LOG.debug("numberToString " + number.getValue());
            if (number.getValue() != null) {
                // Null maps to an empty field, any other value to its decimal form.
                textProperty().setValue(number.getValue().toString());
            } else {
                textProperty().setValue("");
            }
        }
    }
}
