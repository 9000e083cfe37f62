/* Stand-in for the Windows registry library com.ice.jni.registry (served by no registry): an empty in-memory registry. */
package com.ice.jni.registry;

public class NoSuchValueException extends RegistryException {

	public NoSuchValueException(String message) {
		super(message);
	}
}
