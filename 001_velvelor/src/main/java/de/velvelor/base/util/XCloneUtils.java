package de.velvelor.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Deep copies through Java serialization.
 */
public final class XCloneUtils {

	/**
	 * Creates a deep copy of the object by serializing and deserializing it.
	 * 
	 * @param o the object, which (with all it references) must be serializable
	 * @return the copy or <code>null</code> if the object is <code>null</code>
	 */
	public static Object cloneDeep(final Object o) {
		if (o == null) {
			return null;
		}
		try {
			final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(o);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("Unable to clone '" + o + "'", e);
		}
	}

	private XCloneUtils() {
		// stop initialisation
	}

}
