package de.velvelor.base.dialog.converter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javafx.util.StringConverter;

/**
 * Used to convert a non string object to it's string representation,
 * for instance enumeration.
 * @param <T> - type of the object which is converted to it's string representation.
 */
public class SimpleStringConverter<T> extends StringConverter<T> {

  /**
   * Built once from the given values; fromString returns null for strings not produced by the
   * function. If two values give the same string, the later one wins.
   */
  private final Map<String, T> labelToValue = new HashMap<>();
  private final Function<T, String> toString;

  /**
   * Creates a new converter.
   * @param values - values to convert
   * @param toString - function giving the string representation of a value
   */
  public SimpleStringConverter(final List<T> values, final Function<T, String> toString) {
    super();
    assert values != null;
    assert toString != null;
    // Must be assigned before the loop, because toString(value) below calls the function through
    // this field.
    this.toString = toString;
    for (T value : values) {
      assert !labelToValue.containsKey(value);
      labelToValue.put(toString(value), value);
    }
  }

  @Override
  public T fromString(final String stringValue) {
    return labelToValue.get(stringValue);
  }

  @Override
  public String toString(final T object) {
    return toString.apply(object);
  }

}
