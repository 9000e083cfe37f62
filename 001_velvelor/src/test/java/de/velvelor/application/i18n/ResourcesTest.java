/*
 * Checks the English resources. Every public static constant of Labels and Messages must have its
 * key in the English bundle. Each named help page must resolve to an existing file.
 * TestApp.services() sets up the ResourceManager with the English locale before each check.
 */
package de.velvelor.application.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.velvelor.TestApp;
import de.velvelor.base.i18n.AbstractResource;
import de.velvelor.base.i18n.ResourceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ResourcesTest {

	@ParameterizedTest
	@ValueSource(classes = { Labels.class, Messages.class })
	void everyKeyIsInTheEnglishFile(Class<? extends AbstractResource> type) throws Exception {
		TestApp.services();
		ResourceBundle bundle = ResourceManager.getInstance().getBundle(type);
		// The key is read by reflection, with access checks turned off. Only static fields whose
		// type is the resource class itself are checked. Each missing key is listed as "name =
		// key", so a single failure shows every gap.
		Field key = AbstractResource.class.getDeclaredField("key");
		key.setAccessible(true);
		List<String> missing = new ArrayList<>();
		for (Field f : type.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == type) {
				String k = (String) key.get(f.get(null));
				if (!bundle.containsKey(k)) {
					missing.add(f.getName() + " = " + k);
				}
			}
		}
		assertEquals(List.of(), missing);
	}

	/** The help pages of SearchSection, ImportView, the Help menu (credits) and OpenSourceInfoView. */
	@ParameterizedTest
	@ValueSource(strings = { "search.html", "import.html", "credits.html", "opensourcelist.html" })
	void helpPageIsFound(String page) throws Exception {
		TestApp.services();
		assertTrue(ResourceManager.getInstance().getResourceFile(page).isFile(), page);
	}
}
