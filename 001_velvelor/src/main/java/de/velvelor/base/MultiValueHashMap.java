package de.velvelor.base;

import de.velvelor.base.util.XMapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hash map holding a list of values per key.
 * 
 * @param <K> the key type
 * @param <V> the value type
 */
public class MultiValueHashMap<K, V> {

	private final Map<K, List<V>> map = new HashMap<>();

	/**
	 * Appends the value to the list of the key.
	 * 
	 * @param key   the key
	 * @param value the value
	 */
	public void put(final K key, final V value) {
		XMapUtils.putValueToMultiValueMap(map, key, value);
	}

	/**
	 * Gets the values of the key.
	 * 
	 * @param key the key
	 * @return the live list of values or <code>null</code> if the key has none
	 */
	public List<V> get(final Object key) {
		return map.get(key);
	}

}
