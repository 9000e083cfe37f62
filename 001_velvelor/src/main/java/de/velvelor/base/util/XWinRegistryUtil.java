/*
 * Reads typed values from the Windows registry through the com.ice.jni.registry library.
 * getInteger and getString both go through getValue, which maps the enum root to the library's
 * root key, opens the subkey and fetches the named value. A missing key or value yields null, a
 * value of the wrong type raises IllegalArgumentException, and other registry errors become
 * RuntimeException.
 */
package de.velvelor.base.util;

import com.ice.jni.registry.NoSuchValueException;
import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;
import com.ice.jni.registry.RegistryValue;

public class XWinRegistryUtil {

	/**
	 * Only these roots are supported; a new constant also needs a case in getRegistryKey, or its
	 * default branch throws.
	 */
	public static enum RootKeyEnum {
		HKEY_CURRENT_USER, 
		HKEY_LOCAL_MACHINE }


	public static Integer getInteger(final RootKeyEnum hkey, final String key, final String valueName) {
		final RegistryValue value = getValue(hkey, key, valueName);
		if (value == null)
			return null;
		if (!(value instanceof RegDWordValue)) {
			throw new IllegalArgumentException("The registry path '" + getPath(hkey, key, valueName) + "' is expected to be a DWord value but it is '" + value.getClass() + "'");
		}
		return ((RegDWordValue) value).getData();
	}

	public static String getString(final RootKeyEnum hkey, final String key, final String valueName) {
		final RegistryValue value = getValue(hkey, key, valueName);
		if (value == null)
			return null;
		if (!(value instanceof RegStringValue)) {
			throw new IllegalArgumentException("The registry path '" + getPath(hkey, key, valueName) + "' is expected to be a REG_SZ value but it is '" + value.getClass() + "'");
		}
		return ((RegStringValue) value).getData();
	}

	private static String getPath(final RootKeyEnum hkey, final String key, final String valueName) {
		// Used only in error messages, e.g. HKEY_CURRENT_USER\Software\App\Name.
		return hkey.name() + "\\" + key + "\\" + valueName;
	}

	private static RegistryKey getRegistryKey(final RootKeyEnum rootKey) {
		switch (rootKey) {
		case HKEY_CURRENT_USER:
			return Registry.HKEY_CURRENT_USER;
		case HKEY_LOCAL_MACHINE:
			return Registry.HKEY_LOCAL_MACHINE;
		default:
			throw new RuntimeException("Unexpected enum value '" + rootKey + "'");
		}
	}

	private static RegistryValue getValue(final RootKeyEnum hkey, final String key, final String valueName) {
		assert (hkey != null);
		assert (key != null);
		assert (valueName != null);

		// open the subkey for reading
		final RegistryKey regKey = Registry.openSubkey(getRegistryKey(hkey), key, 1);
		// A null key is handled like a missing value, so callers cannot tell an absent key from an
		// absent value.
		if (regKey == null)
			return null;
		try {
			return regKey.getValue(valueName);
		} catch (NoSuchValueException e) {
			// A missing value is not an error here; both getters pass the null on to their
			// callers.
			return null;
		} catch (RegistryException e) {
			throw new RuntimeException("Can not read '" + getPath(hkey, key, valueName) + "' from windows registry.", e);
		}
	}

	private XWinRegistryUtil() {
	}
}
