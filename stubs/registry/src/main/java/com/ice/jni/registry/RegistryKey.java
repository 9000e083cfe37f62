/* Stand-in for the Windows registry library com.ice.jni.registry (served by no registry): an empty in-memory registry. */
package com.ice.jni.registry;

import java.util.HashMap;
import java.util.Map;

public class RegistryKey {

	final Map<String, RegistryKey> subKeys = new HashMap<>();
	final Map<String, RegistryValue> values = new HashMap<>();

	public RegistryValue getValue(String valueName) throws NoSuchValueException, RegistryException {
		RegistryValue value = values.get(valueName);
		if (value == null) {
			throw new NoSuchValueException(valueName);
		}
		return value;
	}
}
