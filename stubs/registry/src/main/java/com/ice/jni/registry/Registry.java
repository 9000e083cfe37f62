/* Stand-in for the Windows registry library com.ice.jni.registry (served by no registry): an empty in-memory registry. */
package com.ice.jni.registry;

public class Registry {

	public static final RegistryKey HKEY_CURRENT_USER = new RegistryKey();
	public static final RegistryKey HKEY_LOCAL_MACHINE = new RegistryKey();

	/** Returns the sub key below the path (separated by '\\'), or null if it does not exist. */
	public static RegistryKey openSubkey(RegistryKey topKey, String keyName, int access) {
		RegistryKey key = topKey;
		for (String name : keyName.split("\\\\")) {
			key = key == null ? null : key.subKeys.get(name);
		}
		return key;
	}
}
