/*
 * Converts between language codes and their display names for a JavaFX control, using two maps
 * filled once from the given locales. Both maps key on the language only, so locales sharing a
 * language, such as de_DE and de_AT, collapse into one entry. Unknown input converts to null.
 */
package de.velvelor.preference.dialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javafx.util.StringConverter;

public class LanguageCodeToLanguageNameConverter extends StringConverter<String> {

  private final Map<String, String> labelToValue = new HashMap<>();
  private final Map<String, String> valueToLabel = new HashMap<>();

  public LanguageCodeToLanguageNameConverter(Set<Locale> values) {
    assert values != null;

    for (Locale value : values) {
      labelToValue.put(value.getDisplayLanguage(), value.getLanguage());
      valueToLabel.put(value.getLanguage(), value.getDisplayLanguage());
    }
  }

  @Override
  public String fromString(String label) {
    return labelToValue.get(label);
  }

  @Override
  public String toString(String value) {
    return valueToLabel.get(value);
  }
}
