package com.ibm.cics.eclipse.common.logging;

import com.ibm.cics.common.ExplorerLoggerFormatter;
import com.ibm.cics.eclipse.common.runtime.Activator;
import com.ibm.cics.eclipse.common.runtime.WorkspaceUtilities;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.MemoryHandler;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/**
 * Holds up to BUFFER_SIZE records in memory, dropping the oldest when full. It writes them all to
 * the trace file only when a record at or above the push level arrives, or when push() is called.
 */
public class InMemoryLoggerHandler extends MemoryHandler {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655EX1 (c) Copyright Example Corp. 2009, 2012 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * Each trace file rolls over at 2 * 1024 * 1024 = 2,097,152 bytes. With FILE_COUNT 10, at most
	 * about 20 MiB of trace is kept.
	 */
	private static final int FILE_SIZE = 2 * 1024 * 1024;
	private static final int BUFFER_SIZE = 5000;
	private static final int FILE_COUNT = 10;

	/**
	 * theLevel is the push level. One record at or above it writes out the whole buffer, older
	 * lower-level records included.
	 */
	public InMemoryLoggerHandler(Level theLevel) throws URISyntaxException {
		super(createTargetHandler(), BUFFER_SIZE, theLevel);
	}

	private static Handler createTargetHandler() throws URISyntaxException {
		String fileName = getFileName();
		Handler ourHandler;
		try {
			// %g in the name becomes the generation number 0 to 9. append=true keeps the trace
			// from earlier sessions instead of truncating it.
			ourHandler = new FileHandler(fileName, FILE_SIZE, FILE_COUNT, true);
		} catch (Exception ex) { // IOException or SecurityException
			Activator.logError(ex);
			// If the trace file cannot be opened, buffered records go to the console instead of
			// being lost.
			ourHandler = new ConsoleHandler();
		}

		// The header has the form symbolicName_version, so a bundle at version 1.0.0 gives
		// "<id>_1.0.0".
		ourHandler.setFormatter(new ExplorerLoggerFormatter(getHead()));

		return ourHandler;
	}

	private static String getHead() {
		Bundle thePlugin = Platform.getBundle(Activator.ID);
		String version = thePlugin.getHeaders().get(Constants.BUNDLE_VERSION);
		return thePlugin.getSymbolicName() + "_" + version; //$NON-NLS-1$
	}

	private static String getFileName() throws URISyntaxException {
		File directory = WorkspaceUtilities.getWorkspaceMetadataDir();
		// The trace files sit in the workspace .metadata folder, one per generation.
		File file = new File(directory, ".cicsexplorer.trace.%g.log"); //$NON-NLS-1$
		return file.getAbsolutePath();
	}

	/**
	 * Wraps the record in an ExplorerLogRecord so that its parameters are
	 * converted to safe values before being buffered.
	 *
	 * @param record
	 *            LogRecord object with message and / or Parameters / Throwables
	 *
	 */
	@Override
	public synchronized void publish(LogRecord record) {
		// Parameters are converted when the record is logged, not when it is pushed. The buffered
		// copy then shows their state at log time and holds no references to large or changing
		// objects.
		super.publish(new ExplorerLogRecord(record));
	}

	/**
	 * LogRecord copy whose message Parameters are processed so that they can
	 * be formatted later.
	 */
	private static class ExplorerLogRecord extends LogRecord {

		private static final long serialVersionUID = 3644002897913948804L;

		public ExplorerLogRecord(LogRecord record) {
			// The message stays an unformatted pattern; the target handler's formatter fills in
			// the parameters later.
			super(record.getLevel(), record.getMessage());

			setLoggerName(record.getLoggerName());
			setMillis(record.getMillis());
			setParameters(processParameters(record.getParameters()));
			setResourceBundle(record.getResourceBundle());
			setResourceBundleName(record.getResourceBundleName());
			setSequenceNumber(record.getSequenceNumber());
			setSourceClassName(record.getSourceClassName());
			setSourceMethodName(record.getSourceMethodName());
			setThreadID(record.getThreadID());
			setThrown(record.getThrown());
		}

		/**
		 * Create new Parameters array. Null, String, Number, Boolean,
		 * Exception, Character, Class, File, StringBuffer and URL parameters are
		 * kept; arrays become arrayClassType.getName() + "@" +
		 * identityHashCode().toHex + "[" + arrayLength + "]"; anything else
		 * becomes String.valueOf().
		 *
		 * @param oldParameters
		 *            -set of Objects, which should be logged
		 * @return processed Objects - new Object[oldParameters.length], or null
		 *         if oldParameters is null
		 */
		private Object[] processParameters(Object[] oldParameters) {
			Object[] newParameters = null;
			if (oldParameters != null) {
				// The output array keeps the same length and order, so {0}, {1} placeholders still
				// match their values.
				newParameters = new Object[oldParameters.length];
				for (int i = 0; i < newParameters.length; i++) {
					newParameters[i] = formatParameter(oldParameters[i]);
				}
			}
			return newParameters;
		}

		private static Object formatParameter(Object theParameter) {
			if (theParameter == null || theParameter instanceof String || theParameter instanceof Number
					|| theParameter instanceof Boolean || theParameter instanceof Exception
					|| theParameter instanceof Character || theParameter instanceof Class<?>
					|| theParameter instanceof File || theParameter instanceof StringBuffer
					|| theParameter instanceof URL) {
				return theParameter;
			} else if (theParameter.getClass().isArray()) {
				// An int[] of length 3 becomes something like "int@1b6d3586[3]": component type,
				// identity hash in hex, and length. Elements are not listed.
				return formatArray(theParameter);
			} else {
				// Any other object is reduced to its toString text now.
				return String.valueOf(theParameter);
			}
		}

		private static Object formatArray(Object theParameter) {
			Class<?> arrayComponentType = theParameter.getClass().getComponentType();
			String arrayHexHashCode = Integer.toHexString(System.identityHashCode(theParameter));
			int arrayLength = Array.getLength(theParameter);
			return arrayComponentType.getName() + "@" + arrayHexHashCode + "[" + arrayLength + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

}
