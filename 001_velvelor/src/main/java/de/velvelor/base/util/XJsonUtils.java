package de.velvelor.base.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.IOException;

/**
 * The XJsonUtils class.
 */
public final class XJsonUtils {

	/** the class name and json separator. */
	private static final String CLASS_NAME_JSON_SEPARATOR = "@";

	/** the instance of the JSON mapper. */
	private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

	static {
		// Property names are written and read in snake_case, so fieldName becomes field_name.
		// Unknown JSON properties are ignored, and null fields are left out on write.
		JSON_MAPPER.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
		JSON_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		JSON_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
	}

	/**
	 * converts a json string to the object
	 * 
	 * @param json
	 *          the json string
	 * @param c
	 *          the object class to create
	 * @param <T>
	 *          the type
	 * @return the object
	 */
	public static <T> T fromJson(String json, Class<T> c) {
		assert c != null;

		// Null or empty input yields null instead of a parse error.
		if (XStringUtils.isEmpty(json)) {
			return null;
		}

		try {
			return JSON_MAPPER.readValue(json, c);
		} catch (IOException e) {
			throw new RuntimeException("Error deserializing '" + json + "' to '" + c + "'", e);
		}
	}

	/**
	 * reads an object from json
	 * 
	 * @param jsonWithClassName
	 *          the JSON with class name
	 * @return the object
	 */
	public static Object fromJsonWithClassName(String jsonWithClassName) {
		if (XStringUtils.isEmpty(jsonWithClassName)) {
			return null;
		}
		// The format is "<class name>@<json>". The split is at the first '@', so the JSON part may
		// contain further '@' characters. For example, "x.Foo@{\"a\":1}" splits into "x.Foo" and
		// "{\"a\":1}".
		int idx = jsonWithClassName.indexOf(CLASS_NAME_JSON_SEPARATOR);

		String className = jsonWithClassName.substring(0, idx);

		Class<?> c = null;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Fehler beim deserialisieren von '" + jsonWithClassName + "'", e);
		}

		String json = jsonWithClassName.substring(idx + 1);

		return fromJson(json, c);
	}

	/**
	 * creates a json representation of the object
	 * 
	 * @param o
	 *          the object
	 * @return the json presentation
	 */
	public static String toJson(Object o) {
		return toJson(o, false);
	}

	/**
	 * creates a json representation of the object
	 * 
	 * @param o
	 *          the object
	 * @param prettyPrint
	 *          true to pretty print
	 * @return the json presentation
	 */
	public static String toJson(Object o, boolean prettyPrint) {
		if (o == null) {
			return null;
		}

		try {
			if (prettyPrint) {
				return JSON_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(o);
			}
			return JSON_MAPPER.writeValueAsString(o);
		} catch (IOException e) {
			throw new RuntimeException("Fehler beim serialisieren von " + o, e);
		}
	}

	/**
	 * dumps an object to JSON inclusive class name
	 * 
	 * @param o
	 *          the object
	 * @return the JSON string
	 */
	public static String toJsonWithClassName(Object o) {
		return toJsonWithClassName(o, false);
	}

	/**
	 * dumps an object to JSON inclusive class name
	 * 
	 * @param o
	 *          the object
	 * @param prettyPrint
	 *          true to pretty print
	 * @return the JSON string
	 */
	public static String toJsonWithClassName(Object o, boolean prettyPrint) {
		if (o == null) {
			return null;
		}
		String className = o.getClass().getName();
		// The output is always the class name, then '@', then the JSON, which is the form
		// fromJsonWithClassName reads back.
		return className + CLASS_NAME_JSON_SEPARATOR + toJson(o, prettyPrint);
	}

	/**
	 * Default constructor
	 */
	private XJsonUtils() {
		// EMPTY
	}
}
