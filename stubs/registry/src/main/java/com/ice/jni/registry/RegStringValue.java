/* Stand-in for the Windows registry library com.ice.jni.registry (served by no registry): an empty in-memory registry. */
package com.ice.jni.registry;

public class RegStringValue extends RegistryValue {

	private final String data;

	public RegStringValue(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
