/*
 * Bundle activator that connects this plug-in's Java and Eclipse logging and exposes static
 * logging helpers. start stores the context and shared instance before calling enableLogging,
 * because the helpers and the trace handler's fallback path log through that instance.
 * enableLogging attaches the in-memory trace handler and the Java-to-Eclipse handler to the
 * "com.ibm.cics" logger, and registers a listener that copies Eclipse errors into Java logging.
 * stop detaches both handlers, closes the trace handler and removes the listener. The static
 * helpers require start to have run.
 */
package com.ibm.cics.eclipse.common.runtime;

import com.ibm.cics.eclipse.common.logging.InMemoryLoggerHandler;
import com.ibm.cics.eclipse.common.logging.ToEclipseLoggerHandler;
import com.ibm.cics.eclipse.common.logging.ToJavaEclipseLogListener;
import com.ibm.cics.eclipse.common.runtime.internal.ServiceDataCollector;

import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.MemoryHandler;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The common logging utility plugin
 */
public class Activator extends Plugin implements BundleActivator {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. 5655EX1 (c) Copyright Example Corp. 2009, 2015 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	public static String ID = "com.ibm.cics.eclipse.common.runtime"; //$NON-NLS-1$

	// The bundle context
	private static BundleContext context;

	// Java logger
	private Logger comIbmCicsEclipseLogger;
	private Logger comIbmCicsLogger;
	/**
	 * Buffers com.ibm.cics records and pushes them to the trace file on a SEVERE record; stays
	 * null if enableLogging failed before creating it.
	 */
	private MemoryHandler inMemoryLoggerHandler;
	private Handler java2EclipseLogHandler;
	private ILogListener eclipse2javaLogListener;

	// The shared instance
	private static Activator plugin;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		// Must come before enableLogging: if the trace file cannot be opened, the fallback calls
		// logError, which dereferences plugin.
		plugin = this;
		enableLogging();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;

		// Looks up the same named logger that enableLogging configured, so the handlers added
		// there are the ones removed here.
		Logger comIbmCicsLogger = Logger.getLogger("com.ibm.cics"); //$NON-NLS-1$
		comIbmCicsLogger.removeHandler(java2EclipseLogHandler);
		comIbmCicsLogger.removeHandler(inMemoryLoggerHandler);
		// Closing it closes the trace file and releases its lock; start opens a new one.
		if (inMemoryLoggerHandler != null)
			inMemoryLoggerHandler.close();

		Platform.removeLogListener(eclipse2javaLogListener);
	}

	private void enableLogging() {
		try {
			inMemoryLoggerHandler = new InMemoryLoggerHandler(Level.SEVERE);

			eclipse2javaLogListener = new ToJavaEclipseLogListener(IStatus.ERROR, "com.ibm.cics"); //$NON-NLS-1$
			// The listener's logger, com.ibm.cics.eclipse.common.logging, sits under com.ibm.cics,
			// so the Eclipse errors it forwards reach both handlers. Excluding that logger here
			// stops them being written back to the Eclipse log. The listener's "com.ibm.cics"
			// prefix filter also skips statuses from com.ibm.cics plug-ins.
			java2EclipseLogHandler = new ToEclipseLoggerHandler(this, Level.SEVERE, ToJavaEclipseLogListener.logger);
			comIbmCicsEclipseLogger = Logger.getLogger("com.ibm.cics.eclipse.common"); //$NON-NLS-1$
			// FINER lets detailed records from loggers under com.ibm.cics.eclipse.common reach the
			// handlers; only SEVERE ones pass the Eclipse log handler's own check.
			comIbmCicsEclipseLogger.setLevel(Level.FINER);
			comIbmCicsLogger = Logger.getLogger("com.ibm.cics"); //$NON-NLS-1$
			// Keeps com.ibm.cics records away from the root logger's handlers, so they go only to
			// the two handlers added below.
			comIbmCicsLogger.setUseParentHandlers(false);
			// forward Eclipse errors to Java logging, and Java logging to the trace file and the Eclipse log
			Platform.addLogListener(eclipse2javaLogListener);
			comIbmCicsLogger.addHandler(inMemoryLoggerHandler);
			comIbmCicsLogger.addHandler(java2EclipseLogHandler);
		} catch (Exception ex) {
			// A failure here leaves the fields after the failing step unset; stop still runs its
			// removals with whatever was created.
			logError("start", ex); //$NON-NLS-1$
		}
	}

	public MemoryHandler getInMemoryHandler() {
		return inMemoryLoggerHandler;
	}

	public static void logError(Throwable t) {
		// Uses the throwable's localized message as the status text, so t must not be null.
		logError(t.getLocalizedMessage(), t);
	}

	public static void logError(String message, Throwable t) {
		log(IStatus.ERROR, message, t);
	}

	public static void log(int severity, String message, Throwable t) {
		// Severity doubles as the status code; plugin must already be set by start, otherwise this
		// throws NullPointerException.
		IStatus status = new Status(severity, ID, severity, message, t);
		plugin.getLog().log(status);
	}

	public static void logError(String message) {
		logError(message, null);
	}

	public static void flushTrace() {
		// Writes every buffered record to the trace target at once, without waiting for a SEVERE
		// record.
		plugin.inMemoryLoggerHandler.push();
	}

	/**
	 * Returns the shared instance
	 * 
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Create a service data collection ZIP file
	 * 
	 * @param file
	 *            the ZIP file to create
	 * @param monitor
	 *            progress monitor
	 * @throws IOException
	 */
	public static void collectServiceData(String file, IProgressMonitor monitor) throws IOException {
		// Builds the ZIP at the given path, reporting progress to monitor; an IOException
		// propagates to the caller.
		ServiceDataCollector collector = new ServiceDataCollector(file);
		collector.createZip(monitor);
	}

}
