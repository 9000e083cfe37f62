package de.velvelor.base.dialog.converter;

import de.velvelor.base.enums.IEnumWithLabel;

import java.util.HashMap;
import java.util.Map;

import javafx.util.StringConverter;

/**
 * Used to convert a non string object to it's string representation,
 * for instance enumeration.
 * @param <T_ENUM> - type of the object which is converted to it's string representation.
 */
public class EnumToLabelConverter<T_ENUM extends IEnumWithLabel>
extends StringConverter<T_ENUM> {

  /**
   * Keys are each label's toString() form, so fromString only finds strings of that form. Unknown
   * strings give null, and a later value with the same key replaces the earlier one.
   */
  private final Map<String, T_ENUM> labelToValue = new HashMap<>();

  /**
   * Creates a new converter.
   * @param values - enumeration values
   */
  public EnumToLabelConverter(final T_ENUM[] values) {
    super();
    assert values != null;
    for (T_ENUM value : values) {
      assert !labelToValue.containsKey(value);
      labelToValue.put(value.getLabel().toString(), value);
    }
  }

  @Override
  public T_ENUM fromString(final String stringValue) {
    return labelToValue.get(stringValue);
  }

  @Override
  public String toString(final T_ENUM enumValue) {
    // Display text uses getString() of the label.
    return enumValue.getLabel().getString();
  }

}
