/*
 * Builds a dynamic proxy whose calls on the given interfaces all go to the supplied handler.
 */
package de.velvelor.base.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class XInvocationHandlerUtil {

	@SuppressWarnings("unchecked")
	public static <I> I add(Object target, InvocationHandler proxy, Class<?>... interfaces) {

		return (I) Proxy.newProxyInstance(target.getClass().getClassLoader(), interfaces, proxy);

	}

	/**
	 * Default constructor
	 */
	private XInvocationHandlerUtil() {
		// EMPTY
	}
}
