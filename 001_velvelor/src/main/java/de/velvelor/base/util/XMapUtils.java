package de.velvelor.base.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

/**
 * The XMapUtils class.
 */
public class XMapUtils {

	/**
	 * indexes a collection by a field
	 * 
	 * @param elements
	 *          the elements
	 * @param field
	 *          the field
	 * @return the resulting map
	 */
	public static <T, E> Map<E, List<T>> indexList(final Collection<T> elements, String field) {
		assert field != null;

		// A TreeMap keeps the keys sorted, so all getter values must be mutually comparable.
		Map<E, List<T>> m = new TreeMap<E, List<T>>();
		if (elements != null && !elements.isEmpty()) {
			Method method = null;

			// get the get method
			Class<?> clazz = elements.iterator().next().getClass();
			// The getter is looked up once, on the first element's class, and used for every
			// element. Field "name" becomes "getName".
			method = XReflectionUtils.getMethod(clazz, "get" + field.substring(0, 1).toUpperCase() + field.substring(1), new Class[0]);

			for (T listElement : elements) {
				// get the field value
				E fieldValue = (E) XReflectionUtils.invokeMethod2(listElement, method, (Object[]) null);
				// Elements whose getter returns null are left out of the index.
				if (fieldValue != null) {
					putValueToMultiValueMap(m, fieldValue, listElement);
				}
			}

		}
		return m;
	}

	/**
	 * indexes a collection by a field
	 * 
	 * @param elements
	 *          the elements
	 * @param field
	 *          the field
	 * @return the resulting map
	 */
	public static <T, E> Map<E, Set<T>> indexSet(final Collection<T> elements, String field) {
		assert field != null;

		// Keys are unordered. Elements equal to each other under one key collapse into a single
		// set entry.
		Map<E, Set<T>> m = new HashMap<E, Set<T>>();
		if (elements != null && !elements.isEmpty()) {
			Method method = null;

			// get the get method
			Class<?> clazz = elements.iterator().next().getClass();
			method = XReflectionUtils.getMethod(clazz, "get" + field.substring(0, 1).toUpperCase() + field.substring(1), new Class[0]);

			for (T listElement : elements) {
				// get the field value
				E fieldValue = (E) XReflectionUtils.invokeMethod2(listElement, method, (Object[]) null);
				if (fieldValue != null) {
					Set<T> set = m.get(fieldValue);
					if (XCollectionUtils.isEmpty(set)) {
						set = new HashSet<>();
					}
					set.add(listElement);
					m.put(fieldValue, set);
				}
			}

		}
		return m;
	}

	/**
	 * indexes a collection by a field
	 * 
	 * @param elements
	 *          the elements
	 * @param property
	 *          the field
	 * @return the resulting map
	 */
	public static <T, E> Map<E, T> indexUq(final Collection<T> elements, String property) {
		assert elements != null;
		assert property != null;

		Map<E, T> m = new HashMap<E, T>();
		if (elements != null) {

			for (final T listElement : elements) {
				E fieldValue = (E) XPropertyUtils.getProperty(listElement, property);
				if (fieldValue != null) {
					// The second element with a key already present throws. Elements with a null
					// property are skipped and never collide.
					if (m.containsKey(fieldValue)) {
						throw new RuntimeException("Schl\u00c3\u00bcsselverletzung: F\u00c3\u00bcr den Schl\u00c3\u00bcssel '" + fieldValue
								+ "' existieren zwei Werte! 1:'" + m.get(fieldValue) + "' 2:'" + listElement + "'");
					}
					m.put(fieldValue, listElement);
				}
			}
		}
		return m;
	}

	/**
	 * checks if a map is empty
	 * 
	 * @param m
	 *          the map
	 * @return true if map is empty or null
	 */
	public static boolean isEmpty(Map<?, ?> m) {
		return (m == null || m.isEmpty());
	}

	/**
	 * checks if a map is not empty
	 * 
	 * @param m
	 *          the map
	 * @return true if map is not empty or not null
	 */
	public static boolean isNotEmpty(Map<?, ?> m) {
		return !isEmpty(m);
	}

	/**
	 * logs a map on debug log level
	 * 
	 * @param l
	 *          the log
	 * @param m
	 *          the map
	 */
	public static void prettyDebug(Log l, Map<?, ?> m) {
		prettyLog(l, XLogUtils.LogLevel.DEBUG, m, (String[]) null);
	}

	/**
	 * logs a map on info log level
	 * 
	 * @param l
	 *          the log
	 * @param m
	 *          the map
	 */
	public static void prettyInfo(Log l, Map<?, ?> m) {
		prettyLog(l, XLogUtils.LogLevel.INFO, m, (String[]) null);
	}

	/**
	 * logs a map
	 * 
	 * @param log
	 *          the log
	 * @param level
	 *          the log level
	 * @param m
	 *          the map
	 */
	public static void prettyLog(Log log, XLogUtils.LogLevel level, Map<?, ?> m) {
		prettyLog(log, level, m, (String[]) null);
	}

	/**
	 * logs a map
	 * 
	 * @param log
	 *          the log
	 * @param level
	 *          the log level
	 * @param m
	 *          the map
	 * @param keyFilter
	 *          the values of those keys will be replaced by xxx
	 */
	public static void prettyLog(Log log, XLogUtils.LogLevel level, Map<?, ?> m, String... keyFilter) {
		assert log != null;
		assert level != null;

		// Nothing is formatted unless the level is enabled.
		if (XLogUtils.isLevelEnabled(log, level)) {
			if (m == null) {
				XLogUtils.log(log, level, "<null>");
			} else if (m.isEmpty()) {
				XLogUtils.log(log, level, "<empty>");
			} else {
				int i = 0;
				HashSet<String> keyFilterSet = null;
				if (keyFilter != null) {
					// The filter is a set of Strings, so only keys equal to one of those Strings
					// have their value replaced.
					keyFilterSet = new HashSet<>(Arrays.asList(keyFilter));
				}
				// Entries are numbered from 0 in the map's own iteration order.
				for (final Map.Entry<?, ?> e : m.entrySet()) {
					if (keyFilterSet != null && keyFilterSet.contains(e.getKey())) {
						XLogUtils.log(log, level, i + " - " + e.getKey() + " : xxx");
					} else {
						XLogUtils.log(log, level, i + " - " + e.getKey() + " : " + e.getValue());
					}
					i++;
				}

			}
		}
	}

	/**
	 * puts an entry in a map
	 * 
	 * @param m
	 *          the map
	 * @param key
	 *          the key
	 * @param value
	 *          the value
	 * @return the map (for convenience)
	 */
	public static <K, V> Map<K, V> putEntry(Map<K, V> m, K key, V value) {
		// A null map is replaced by a new HashMap, so callers must keep the returned map.
		if (m == null) {
			m = new HashMap<K, V>();
		}
		m.put(key, value);
		return m;
	}

	/**
	 * puts a value into a MultiValueMap
	 * 
	 * @param m
	 *          the MultiValueMap
	 * @param key
	 *          the key
	 * @param value
	 *          the value
	 * @param <K>
	 *          key type
	 * @param <E>
	 *          value type
	 */
	public static <K, E> void putValueToMultiValueMap(Map<K, List<E>> m, K key, E value) {
		// A null value is ignored. A key seen for the first time gets a new list.
		if (value == null) {
			return;
		}
		List<E> list = m.get(key);
		if (list == null) {
			list = new ArrayList<E>();
			list.add(value);
			m.put(key, list);
		} else {
			list.add(value);
		}

	}

	/**
	 * Default constructor
	 */
	private XMapUtils() {
		// EMPTY
	}

}
