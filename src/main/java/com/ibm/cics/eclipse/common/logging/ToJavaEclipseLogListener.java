package com.ibm.cics.eclipse.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;

/**
 * Forwards Eclipse log entries at or above a given severity to a Java logger,
 * skipping entries from plug-ins whose id starts with a given prefix.
 */
public class ToJavaEclipseLogListener implements ILogListener {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655EX1 (c) Copyright Example Corp. 2009, 2012 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
	// Logger receiving the forwarded Eclipse log entries
	public static final Logger logger = Logger.getLogger(ToJavaEclipseLogListener.class.getPackage().getName());

	private final int severity;

	private final String pluginIdPrefixToFilter;

	public ToJavaEclipseLogListener(int severity, String pluginIdPrefixToFilter) {
		this.severity = severity;
		this.pluginIdPrefixToFilter = pluginIdPrefixToFilter;
	}

	public void logging(IStatus status, String plugin) {
		// Severities compare numerically. CANCEL is larger than ERROR, so it passes an ERROR
		// threshold and is logged at FINE. The plug-in prefix test is case-sensitive.
		if (status.getSeverity() >= severity && !status.getPlugin().startsWith(pluginIdPrefixToFilter)) {
			logger.log(severity2level(status.getSeverity()), status.getMessage(), status.getException());
		}
	}

	/**
	 * Convert Eclipse Status severity to one of the standard Logger levels.
	 * 
	 * @param statusSeverity
	 *            Eclipse Status severity constants
	 * @return corresponding Logger Level, Level.FINE for unknown severities
	 */
	public static Level severity2level(int statusSeverity) {
		// OK and CANCEL both fall through to FINE.
		if (statusSeverity == IStatus.ERROR) {
			return Level.SEVERE;
		} else if (statusSeverity == IStatus.WARNING) {
			return Level.WARNING;
		} else if (statusSeverity == IStatus.INFO) {
			return Level.INFO;
		} else {
			return Level.FINE;
		}
	}
}
