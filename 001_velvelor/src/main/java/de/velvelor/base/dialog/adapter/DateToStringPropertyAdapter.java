/*
 * Presents a Date observable as a String observable by formatting each value with one DateFormat.
 * Change listeners are kept in the adapter's own set and are fired by a single Date listener that
 * the constructor registers on the source. Invalidation listeners are handed straight to the
 * source.
 */
package de.velvelor.base.dialog.adapter;

import de.velvelor.base.util.XDateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class DateToStringPropertyAdapter implements ObservableValue<String> {

  /**
   * Formats both old and new Date values for each call and passes the adapter itself as the
   * observable.
   */
  private final ChangeListener<Date> changeListener = new ChangeListener<Date>() {
    @Override
    public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
      for (ChangeListener<? super String> l : listeners) {
        l.changed(DateToStringPropertyAdapter.this, DateToStringPropertyAdapter.this.toString(oldValue),
            DateToStringPropertyAdapter.this.toString(newValue));
      }
    }
  };

  private final DateFormat dateFormat;
  /**
   * As a set, adding the same listener twice registers it once, and notification order is not
   * defined.
   */
  private final Set<ChangeListener<? super String>> listeners = new HashSet<>();
  private final ObservableValue<Date> observable;

  public DateToStringPropertyAdapter(ObservableValue<Date> observable, DateFormat dateFormat) {
    assert observable != null;
    assert dateFormat != null;
    this.dateFormat = dateFormat;
    this.observable = observable;
    observable.addListener(changeListener);
  }

  public DateToStringPropertyAdapter(ObservableValue<Date> observable, String pattern) {
    this(observable, new SimpleDateFormat(pattern));
  }

  @Override
  public void addListener(ChangeListener<? super String> listener) {
    listeners.add(listener);
  }

  @Override
  public void addListener(InvalidationListener listener) {
    // Invalidation listeners bypass the set, so they follow the source's registration rules.
    observable.addListener(listener);
  }

  @Override
  public String getValue() {
    // Formats the source's current value on every call, with nothing cached.
    return toString(observable.getValue());
  }

  @Override
  public void removeListener(ChangeListener<? super String> listener) {
    listeners.remove(listener);
  }

  @Override
  public void removeListener(InvalidationListener listener) {
    observable.removeListener(listener);
  }

  private String toString(Date date) {
    return XDateUtils.format(date, dateFormat);
  }

}
