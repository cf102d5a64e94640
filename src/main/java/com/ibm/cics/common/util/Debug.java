/*
 * Wraps java.util.logging for trace: an instance binds a logger named after a class's package and
 * names that class as the source, while the static methods take the logger and class name from the
 * caller.
 */
package com.ibm.cics.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace helper over java.util.logging. An instance logs to the logger of its class's package, with
 * that class and the method as the record's source.
 */
public class Debug {

	private final Logger logger;

	private final String className;

	public Debug(Class<?> clazz) {
		// The package name, not the class name, so all classes of one package share one logger,
		// with its level and handlers.
		logger = Logger.getLogger(clazz.getPackage().getName());
		className = clazz.getName();
	}

	public void error(String method, String message, Throwable t) {
		logger.logp(Level.SEVERE, className, method, message, t);
	}

	public void error(String method, Throwable t) {
		// The throwable's localized message becomes the record text, so t must not be null.
		error(method, t.getLocalizedMessage(), t);
	}

	public void warning(String method, String message) {
		logger.logp(Level.WARNING, className, method, message);
	}

	public static void enter(Logger logger, String className, String method) {
		logger.entering(className, method);
	}

	public static void exit(Logger logger, String className, String method) {
		logger.exiting(className, method);
	}

	public static void event(Logger logger, String className, String method) {
		// The method name doubles as the message, at FINE level.
		logger.logp(Level.FINE, className, method, method);
	}

	public static void warning(Logger logger, String className, String method, Throwable t) {
		logger.logp(Level.WARNING, className, method, t.getLocalizedMessage(), t);
	}
}
