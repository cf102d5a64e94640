/*
 * Loads the plug-in's message bundle once, when the class initializes, and looks keys up in it,
 * optionally filling {0}-style placeholders through MessageFormat.
 */
package com.ibm.cics.eclipse.common.runtime;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The plug-in's externalized strings, from messages.properties beside this class.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.cics.eclipse.common.runtime.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		return RESOURCE_BUNDLE.getString(key);
	}

	/**
	 * A key absent from the bundle throws MissingResourceException before any formatting.
	 */
	public static String getString(String key, Object... args) {
		return MessageFormat.format(getString(key), args);
	}
}
