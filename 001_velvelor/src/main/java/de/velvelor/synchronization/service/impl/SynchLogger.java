/*
 * Holds the shared commons-logging log named "synchronization.log" that the synchronization
 * classes here write to.
 */
package de.velvelor.synchronization.service.impl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SynchLogger {
	public static final Log LOG = LogFactory.getLog("synchronization.log");
}
