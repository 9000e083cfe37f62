/*
 * Holds one observable message string that views can bind to, plus helpers that build multi-line
 * text. The append methods only return the combined text and never touch the property, so callers
 * store the result themselves.
 */
package de.velvelor.base.dialog;

import de.velvelor.base.i18n.AbstractResource;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Presentation model holding a UI message.
 */
public class MessagePm {

    /* current UI message */
    private final StringProperty message = new SimpleStringProperty();

    public String append(String msgs, AbstractResource msg) {
        return append(msgs, msg, (Object[]) null);
    }

    public String append(String msgs, AbstractResource msg, Object... msgParams) {
        // A null or empty accumulator returns just the new text, so no leading newline appears;
        // for example, append(null, "a") gives "a" and append("a", "b") gives "a\nb".
        if (msgs == null || msgs.length() == 0) {
            return msg.getString(msgParams);
        }

        msgs += ("\n" + msg.getString(msgParams));

        return msgs;
    }

    public String append(String msgs, String msg) {
        if (msgs == null || msgs.length() == 0) {
            return msg;
        }

        msgs += ("\n" + msg);

        return msgs;
    }
    
    public void clear() {
        message.set(null);
    }
    
    /**
     * A null message and an empty string both count as empty.
     */
    public boolean isEmpty() {
        return (message.getValue() != null ? message.getValue().length() == 0 : true);
    }

    public StringProperty messageProperty() {
        return message;
    }

    public void set(AbstractResource msg) {
        message.set(msg.getString());
    }

    public void set(AbstractResource msg, Object ...args) {
        message.set(msg.getString(args));
    }

}
