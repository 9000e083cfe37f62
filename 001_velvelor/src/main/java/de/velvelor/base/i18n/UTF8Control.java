/*
 * Reads .properties resource bundles as UTF-8 text into a PropertyResourceBundle, and leaves every
 * other format to the default ResourceBundle.Control loading.
 */
package de.velvelor.base.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads the .properties resource bundles as UTF-8.
 */
public class UTF8Control extends ResourceBundle.Control {

	@Override
	public ResourceBundle newBundle(final String baseName, final Locale locale, final String format,
			final ClassLoader loader, final boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		// Class-based bundles ("java.class") keep the default loading.
		if (!"java.properties".equals(format)) {
			return super.newBundle(baseName, locale, format, loader, reload);
		}
		// For example, base name "messages" with locale de_DE gives "messages_de_DE.properties".
		final String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		try (InputStream in = loader.getResourceAsStream(resourceName)) {
			// Returning null means there is no bundle for this locale, so ResourceBundle moves on
			// to the next candidate locale.
			return in != null ? new PropertyResourceBundle(new InputStreamReader(in, StandardCharsets.UTF_8)) : null;
		}
	}
}
