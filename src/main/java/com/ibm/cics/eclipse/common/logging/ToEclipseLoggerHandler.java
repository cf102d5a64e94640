/*
 * Forwards Java logging records into an Eclipse plug-in's log as Status objects. publish first
 * checks isLoggable, which accepts records whose level value is at least the configured level and
 * whose logger name differs from the excluded logger's name. It then formats the message with
 * MessageFormat and maps the Level to a Status severity. Activator uses the exclusion to keep
 * records from the Eclipse-to-Java listener's logger out of the Eclipse log.
 */
package com.ibm.cics.eclipse.common.logging;

import java.text.MessageFormat;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class ToEclipseLoggerHandler extends Handler {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655EX1 (c) Copyright Example Corp. 2009, 2012 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private final Plugin plugin;
	private final Level level;
	private final Logger loggerToFilterOut;

	public ToEclipseLoggerHandler(Plugin plugin, Level level, final Logger loggerToFilter) {
		this.plugin = plugin;
		this.level = level;
		this.loggerToFilterOut = loggerToFilter;
		this.setLevel(level);
		final Filter filter = new Filter() {

			@Override
			public boolean isLoggable(LogRecord record) {
				return !loggerToFilter.getName().equals(record.getLoggerName());
			}
		};
		this.setFilter(filter);
	}

	/**
	 * Nothing to release: the handler holds no stream, and each publish writes straight to the
	 * plug-in log.
	 */
	@Override
	public void close() throws SecurityException {
		// do nothing
	}

	/**
	 * Records are never buffered here, so there is nothing to flush.
	 */
	@Override
	public void flush() {
		// do nothing
	}

	@Override
	public final boolean isLoggable(LogRecord record) {
		// Compares numeric values, so with level SEVERE (1000) a WARNING record (900) is rejected;
		// the name check uses equals, so records from child loggers of the excluded logger still
		// pass.
		if (record.getLevel().intValue() >= level.intValue()
				&& !loggerToFilterOut.getName().equals(record.getLoggerName())) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record)) {
			return;
		}
		String fmtMessage = getFormattedMessage(record);
		// Convert Level to Eclipse status severity
		int severity = level2severity(record.getLevel());
		// The severity is passed both as the status severity and as its code; the plug-in id comes
		// from the bundle's symbolic name.
		IStatus s = new Status(severity, plugin.getBundle().getSymbolicName(), severity, fmtMessage, record.getThrown());
		plugin.getLog().log(s);
	}

	private String getFormattedMessage(LogRecord record) {
		String message = record.getMessage();
		// Without parameters the message is returned untouched, so quotes and braces in it stay
		// literal; "Loaded {0}" with parameter "x" becomes "Loaded x" only in the branch below.
		if (message == null || message.length() <= 0 || record.getParameters() == null
				|| record.getParameters().length <= 0) {
			return message;
		}
		try {
			message = MessageFormat.format(record.getMessage(), record.getParameters());
		} catch (RuntimeException rexc) {
			// a bad pattern or parameters make MessageFormat throw; keep the raw message and append the reason
			message += "\n" + rexc.getLocalizedMessage(); //$NON-NLS-1$
		}
		return message;
	}

	/**
	 * Convert Level to corresponding Eclipse Status severity.
	 * 
	 * @param level
	 *            Logger Level instance
	 * @return Corresponding Eclipse status severity:
	 *         <ul>
	 *         <li>Level.SEVERE => IStatus.ERROR</li>
	 *         <li>Level.WARNING => IStatus.WARNING</li>
	 *         <li>Level.INFO => IStatus.INFO</li>
	 *         <li>Level.CONFIG => IStatus.INFO</li>
	 *         <li>else IStatus.OK</li>
	 *         </ul>
	 */
	public static int level2severity(Level level) {
		// Compares by identity with the standard constants, so any other Level object, even one
		// with SEVERE's value, maps to IStatus.OK, as do FINE, FINER, FINEST, ALL and OFF.
		if (Level.SEVERE == level) {
			return IStatus.ERROR;
		} else if (Level.WARNING == level) {
			return IStatus.WARNING;
		} else if (Level.INFO == level || Level.CONFIG == level) {
			return IStatus.INFO;
		} else {
			return IStatus.OK;
		}
	}
}
