/*
 * Reads and writes bean-style properties by reflection. getProperty walks a dotted path one
 * segment at a time, finds a public no-argument getX or isX method on the current object's class
 * and feeds its result into the next segment. setProperty takes no path: it finds a public
 * one-argument setX method on the object's own class and invokes it with the value. Lookup and
 * invocation failures are rethrown as RuntimeException.
 */
package de.velvelor.base.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class XPropertyUtils {

	public static Object getProperty(final Object o, final String propertyName) {
		assert(o != null);
		assert(propertyName != null);
		Object result = o;

		String[] propertyNames = propertyName.split("\\.");
		for ( String currentProperty : propertyNames ) {

			// Only the first letter is upper-cased, so "firstName" maps to getFirstName or
			// isFirstName; an empty segment, as in "a..b", fails at substring(0, 1).
			String getterName = currentProperty.substring(0, 1).toUpperCase() + currentProperty.substring(1);
			Method getter = XReflectionUtils.getMethodOrNull(result.getClass(), "get"+getterName, null);
			// The get form wins, so isX is tried only when no getX exists.
			if ( getter == null )
				getter = XReflectionUtils.getMethodOrNull(result.getClass(), "is"+getterName, null);
				
			if ( getter == null )
				throw new RuntimeException("There is no getter method for property '" + propertyName + "' on '" + result.getClass() + "'");

			try {
				// If an intermediate getter returns null, the next segment fails with a
				// NullPointerException at result.getClass().
				result = getter.invoke(result, (Object[])null);
			} catch (IllegalAccessException | InvocationTargetException ex) {
				throw new RuntimeException("Error getting property '" + propertyName + "' from '" + result.getClass() + "'!", ex);
			}
			
		}
		return result;		
	}

	public static <T> void setProperty(final Object o, final String propertyName, final T value) {
		assert(o != null);
		assert(propertyName != null);
		
		final String setterName = propertyName.substring(0, 1).toUpperCase() + propertyName.substring(1);

		Method setter = null;
		// The first public method with the right name and exactly one parameter is taken, so with
		// overloaded setters the parameter type is not matched against the value.
		for ( Method m : o.getClass().getMethods() ) {
			if ( !m.getName().equals("set"+setterName) )
				continue;
			if ( m.getParameterTypes() == null || m.getParameterTypes().length != 1)
				continue;
			setter = m;
			break;
		};
		if ( setter == null )
			throw new RuntimeException("There is no setter method for property '" + propertyName + "' on '" + o.getClass() + "'");
		
		try {
			setter.invoke(o, value);
		} catch (IllegalAccessException | InvocationTargetException ex) {
			throw new RuntimeException("Error setting property '" + propertyName + "' of '" + o.getClass() + "'!", ex);
		} 		
	}
	
	
	private XPropertyUtils() {
	}
	
}
