/*
 * Wraps Object.wait and notify and Thread.sleep so callers neither hold the monitor nor catch
 * InterruptedException. Each wait and notify synchronizes on the given object itself. Interrupts
 * are logged and swallowed, except in sleep2, which rethrows them unchecked.
 */
package de.velvelor.base.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class XThreadUtils {

	private static final Log LOG = LogFactory.getLog(XThreadUtils.class);
	
	public static void notify(final Object o) {
		assert( o != null );
		
		synchronized (o) {
			o.notify();
		}
	}	
	
	public static void sleep(final long timeInMs) {
		try {

			Thread.sleep(timeInMs);
		} catch (InterruptedException e) {
			LOG.error("Unexpected interrupt from sleep!", e);
		}
	}
	
	public static void sleep2(final long timeInMs) {
		try {

			Thread.sleep(timeInMs);
		} catch (InterruptedException e) {
			LOG.error("Unexpected interrupt from sleep!", e);
			throw new RuntimeException("Unexpected interrupt from sleep", e);
		}
	}
	
	public static void wait(final Object o) {
		// A timeout of 0 waits with no time limit until notified or interrupted.
		wait(o,0);
	}
	
	public static void wait(final Object o, final long timeout) {
		assert( o != null );
		
		try {
			synchronized (o) {
				o.wait(timeout);
			}
		} catch (InterruptedException e) {
			LOG.error("Unexpected interrupt while waiting for '" + o + "'", e);
		}
	}
	
	
	private XThreadUtils() {
	}	
	
}
