/*
 * Wraps java.lang.reflect lookups and calls so that most failures surface as unchecked
 * RuntimeException. The lookup helpers feed the invoke and field-reading helpers. getMethodOrNull
 * returns null instead of throwing, which lets XPropertyUtils try a second getter name. The path
 * form of invokeMethod resolves each dotted segment but the last through getX getters, then calls
 * the last segment as the named method. The invokeMethod2 variants wrap the checked calls for
 * callers that cannot declare Exception.
 */
package de.velvelor.base.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XReflectionUtils {
	
	private static final Log LOG = LogFactory.getLog(XReflectionUtils.class);
	
	public static Class<?> classFormName(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Error getting class '" + className + "'!", e);
		}
	}

	public static <T> Constructor<T> getConstructor(final Class<T> clazz, final Class<?>... parameterTypes) {
		try {
			return clazz.getConstructor(parameterTypes);
		} catch (NoSuchMethodException | SecurityException e) {
			throw new RuntimeException("Error getting constructor for '"+clazz+"'");
		}
	}
	
	public static Method getDeclaredMethod(final Class<?> clazz, final String methodName, final Class<?>[] parameterTypes) {
		try {
			// Finds methods of any visibility, but only those declared on clazz itself, not
			// inherited ones; getMethod below finds only public methods, inherited ones included.
			return clazz.getDeclaredMethod(methodName, parameterTypes);
		} catch (SecurityException e) {
			throw new RuntimeException("Error getting method '" + methodName + " of class: " + clazz + "'!", e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Error getting method '" + methodName + " of class: " + clazz + "'!", e);
		}
	}

	public static Method getMethod(final Class<?> clazz, final String methodName, final Class<?>[] parameterTypes) {
		try {
			return clazz.getMethod(methodName, parameterTypes);
		} catch (SecurityException e) {
			throw new RuntimeException("Error getting method '" + methodName + " of class: " + clazz + "'!", e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Error getting method '" + methodName + " of class: " + clazz + "'!", e);
		}
	}

	public static Method getMethodOrNull(final Class<?> clazz, final String methodName, final Class<?>[] parameterTypes) {
		try {
			// Class.getMethod treats a null parameterTypes array as no parameters, which is how
			// XPropertyUtils looks up no-argument getters.
			return clazz.getMethod(methodName, parameterTypes);
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
	
	public static Field getPrivateField(final Class<?> clazz, final String fieldName) {
		assert(clazz != null);
		assert(fieldName != null);
		try {
			// getDeclaredField sees private fields but only those declared on clazz itself, so a
			// field inherited from a superclass is not found here.
			return clazz.getDeclaredField(fieldName);
		} catch (NoSuchFieldException | SecurityException e) {
			throw new RuntimeException("Unable to get field '" + fieldName + "' from '" + clazz + "'", e);
		}
	}

	/**
	 * clazz names the class that declares the field, which can be a superclass of o's runtime
	 * class.
	 */
	public static <T> T getPrivateFieldValue(final Class<?> clazz, final Object o, final String fieldName) {
		assert(clazz != null);
		assert(fieldName != null);
		final Field field = getPrivateField(clazz, fieldName);
		return getPrivateFieldValue(field, o);
	}

	@SuppressWarnings("unchecked")
	public static <T> T getPrivateFieldValue(final Field field, final Object o) {
		assert(field != null);
		// Tracks whether this call changed accessibility, so the finally block resets only what it
		// set and leaves an already accessible field as it was.
		boolean madeAccessable = false;
		try {
			if ( !field.isAccessible() ) {
				field.setAccessible(true);
				madeAccessable = true;
			}
			try {
				// The cast is unchecked, so a wrong T fails at the caller's assignment rather than
				// here; o may be null when the field is static.
				return (T) field.get(o);
			} catch (IllegalArgumentException | IllegalAccessException e) {
				throw new RuntimeException("Unable to get field value. field name:'" + field.getName() + "', object: '" + o + "'", e);
			}
		} finally {
			if ( madeAccessable)
				field.setAccessible(false);
		}
	}
	
	public static <T> T invokeConstructor(final Class<T> clazz, final Class<?> parameterType, final Object arg) {
		return invokeConstructor(clazz, new Class[] { parameterType}, new Object[] { arg });
	}

	public static <T> T invokeConstructor(final Class<T> clazz, final Class<?>[] parameterTypes, final Object[] args) {
		final Constructor<T> c = getConstructor(clazz, parameterTypes);
		
		try {
			return c.newInstance(args);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException("Error invoking constructor for '" + clazz + "'");
		}
	}
	
	/**
	 * Unwraps InvocationTargetException: an Exception thrown by the target, checked or not, is
	 * rethrown unchanged, and only an Error gets wrapped; IllegalAccessException passes through as
	 * declared.
	 */
	public static Object invokeMethod(final Object o, final Method m, final Object[] agrs) throws Exception {
		try {
			return m.invoke(o, agrs);
		} catch (InvocationTargetException e) {
			final Throwable t = e.getTargetException();
			if ( t instanceof Exception )
				throw (Exception)t;
			throw new RuntimeException("Error invoking method '" +m + " on object: " + o + "'!", e);
		}
	}

	public static Object invokeMethod(
			final Object o,
			final String methodPath, 
			final Class<?>[] parameterTypes, 
			final Object[] args ) throws Exception {
		
		LOG.debug("invokeMethod");
		assert(o != null);
		assert(methodPath != null);
		assert(parameterTypes != null);
		assert(args != null);
		
		Object targetObject = null;
		Method targetMethod = null;
		Object result= null;
		String[] names = null;
		
		LOG.debug("  method path: " + methodPath);
		names = methodPath.split("\\.");
		targetObject = o;
		// Example: path "address.city.setName" with {String.class} calls getAddress(), then
		// getCity() on its result, then setName(String) on that. A leading or doubled dot produces
		// an empty segment and is rejected, while split drops trailing empty segments.
		for ( int i = 0; i < names.length; i++ ) {
			if ( names[i] == null || names[i].length() == 0 )
				throw new IllegalArgumentException("Illegal method path '" + methodPath + "'!");
			if ( i == (names.length -1) ) { // The end point would be the given function
				targetMethod = getMethod(targetObject.getClass(), names[i], parameterTypes);
				result = XReflectionUtils.invokeMethod(targetObject, targetMethod, args);
			} else { // otherwise we have to resolve the path further using the getter function
				targetMethod = getMethod(targetObject.getClass(), "get"+names[i].substring(0, 1).toUpperCase()+names[i].substring(1), new Class<?>[0]);
				// The empty Class array is passed as the argument list, which matches the
				// no-argument getter; a null getter result fails on the next segment's getClass().
				targetObject = XReflectionUtils.invokeMethod(targetObject, targetMethod, new Class<?>[0]);
			}
		}
		LOG.debug("return method result: " + result);
		return result;

	}

	
    public static Object invokeMethod2(final Object o, final Method m, final Object... args) {
        try {
            return XReflectionUtils.invokeMethod(o, m, args);
        } catch (Exception ex) {
            throw new RuntimeException("Error invoking method '" + m + "' on '" + o + "' with args '" + Arrays.toString(args) + "'", ex);
        }       
    }

	public static Object invokeMethod2(final Object o, final String methodPath, final Class<?> parameterType, final Object arg) {
		try {
			return invokeMethod(o, methodPath, new Class<?>[] { parameterType }, new Object[] { arg });
		} catch (Exception e) {
			throw new RuntimeException("Error invoking method '" + methodPath+"' of '" + o + "'");
		}
	}

	public static Object invokeMethod2(
			final Object o,
			final String methodPath,
			final Class<?>[] parameterTypes, 
			final Object[] args) {
		try {
			return invokeMethod(o, methodPath, parameterTypes, args);
		} catch (Exception e) {
			throw new RuntimeException("Error invoking method '" + methodPath+"' of '" + o + "'");
		}
	}
	
    /**
     * Works like invokeConstructor, but returns an untyped instance and keeps the original
     * exception as the cause.
     */
    public static Object newInstance(final Class<?> clazz, final Class<?>[] parameterTypes, final Object[] args) {
	    try {
	        final Constructor<?> con = clazz.getConstructor(parameterTypes);
	        return con.newInstance(args);
        } catch (SecurityException e) {
            throw new RuntimeException("Error creating instance of '" + clazz + "'!", e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Error creating instance of '" + clazz + "'!", e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("Error creating instance of '" + clazz + "'!", e);
        } catch (InstantiationException e) {
            throw new RuntimeException("Error creating instance of '" + clazz + "'!", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Error creating instance of '" + clazz + "'!", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Error creating instance of '" + clazz + "'!", e);
        }
	}
	
}
