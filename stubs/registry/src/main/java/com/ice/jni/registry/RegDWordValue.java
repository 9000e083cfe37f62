/* Stand-in for the Windows registry library com.ice.jni.registry (served by no registry): an empty in-memory registry. */
package com.ice.jni.registry;

public class RegDWordValue extends RegistryValue {

	private final int data;

	public RegDWordValue(int data) {
		this.data = data;
	}

	public int getData() {
		return data;
	}
}
