package de.velvelor.base.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A localised text, identified by its key in the resource bundle of the
 * concrete resource class (see {@link ResourceManager#getBundle(Class)}).
 */
public abstract class AbstractResource {
	private static final Log LOG = LogFactory.getLog(AbstractResource.class);

	private final String key;

	public AbstractResource(final String key) {
		assert key != null;
		this.key = key;
	}

	/**
	 * @return the localised text, or the key itself if the bundle does not
	 *         contain it (e.g. the date samples of DateFormatEnum)
	 */
	public String getString() {
		try {
			return ResourceManager.getInstance().getBundle(getClass()).getString(key);
		} catch (final MissingResourceException e) {
			LOG.debug("no resource for key '" + key + "' in " + getClass().getSimpleName());
			return key;
		}
	}

	/**
	 * @param args the values of the {@code {n}} placeholders; may be {@code null}
	 * @return the localised text formatted with {@link MessageFormat}
	 */
	public String getString(final Object... args) {
		if (args == null || args.length == 0) {
			return getString();
		}
		return MessageFormat.format(getString(), args);
	}

	/**
	 * @return the localised text (used as the display value of enum labels)
	 */
	@Override
	public String toString() {
		return getString();
	}
}
