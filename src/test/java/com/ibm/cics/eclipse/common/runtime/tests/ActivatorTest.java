/*
 * Checks the logging that the active plug-in sets up, through the real trace file and Eclipse .log
 * in the workspace metadata folder. Records from a com.ibm.cics logger go to the trace file at
 * FINER and finer levels, and SEVERE ones also go to .log under the plug-in id. Some records stay
 * buffered until Activator.flushTrace, so tests flush before reading. Eclipse log statuses pass
 * the other way, into the trace, only when they are errors from plug-ins outside com.ibm.cics.
 */
package com.ibm.cics.eclipse.common.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cics.eclipse.common.runtime.Activator;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The logging that the framework's start of the plug-in sets up.
 */
public class ActivatorTest extends EclipseRuntimeTest {

	/**
	 * The name sits under com.ibm.cics, so these records reach the handlers the plug-in installs.
	 */
	private static final Logger LOGGER = Logger.getLogger("com.ibm.cics.eclipse.common.runtime.test"); //$NON-NLS-1$

	@Test
	public void startSetsUpTheTraceFileAndTheEclipseLog() throws Exception {
		Bundle bundle = Platform.getBundle(Activator.ID);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		LOGGER.finer("finer record"); //$NON-NLS-1$
		LOGGER.log(Level.SEVERE, "severe record {0}", "P1"); //$NON-NLS-1$ //$NON-NLS-2$
		String text = trace();
		// The trace opens with a header of the plug-in id and the bundle version, joined by an
		// underscore.
		assertTrue(text, text.startsWith(Activator.ID + "_" + bundle.getHeaders().get("Bundle-Version"))); //$NON-NLS-1$ //$NON-NLS-2$
		// Greater than zero, not just present, because the header line comes first.
		assertTrue(text, text.indexOf("finer record") > 0); //$NON-NLS-1$
		// Records appear in the order they were logged; here the FINER record and the SEVERE
		// record are both in the file without an explicit flush.
		assertTrue(text, text.indexOf("finer record") < text.indexOf("severe record P1")); //$NON-NLS-1$ //$NON-NLS-2$
		// In the .log entry header, the first 4 is the status severity, IStatus.ERROR, and the
		// second is the status code.
		assertTrue(eclipseLog().contains("!ENTRY " + Activator.ID + " 4 4")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(eclipseLog().contains("!MESSAGE severe record P1")); //$NON-NLS-1$

		LOGGER.fine("fine record"); //$NON-NLS-1$
		// A FINE record on its own is not yet written; only flushTrace makes it appear.
		assertFalse(trace().contains("fine record")); //$NON-NLS-1$
		Activator.flushTrace();
		assertTrue(trace().contains("fine record")); //$NON-NLS-1$
	}

	@Test
	public void traceKeepsParametersAsLogged() throws Exception {
		StringBuilder parameter = new StringBuilder("before"); //$NON-NLS-1$
		LOGGER.log(Level.FINER, "parameter {0}", parameter); //$NON-NLS-1$
		// The parameter is changed after logging but before the flush, so the trace must show
		// "before". This holds only if the message is formatted, or its parameters copied, when
		// the record is logged rather than when it is written.
		parameter.replace(0, parameter.length(), "after"); //$NON-NLS-1$
		Activator.flushTrace();
		String text = trace();
		assertTrue(text, text.contains("parameter before")); //$NON-NLS-1$
	}

	@Test
	public void logWritesStatusesUnderThePluginId() throws Exception {
		Activator.logError("logged error"); //$NON-NLS-1$
		Activator.log(IStatus.WARNING, "logged warning", null); //$NON-NLS-1$
		String log = eclipseLog();
		// (?s) lets .* cross line breaks, while [^\n]* keeps the date on the !ENTRY line, so the
		// !MESSAGE must follow that very entry.
		assertTrue(log, log.matches("(?s).*!ENTRY " + Activator.ID + " 4 4 [^\n]*\n!MESSAGE logged error.*")); //$NON-NLS-1$ //$NON-NLS-2$
		// WARNING is written with severity and code 2.
		assertTrue(log, log.matches("(?s).*!ENTRY " + Activator.ID + " 2 2 [^\n]*\n!MESSAGE logged warning.*")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void errorsOfOtherPluginsReachTheTraceOnly() throws Exception {
		ILog log = Platform.getLog(FrameworkUtil.getBundle(getClass()));
		// Three statuses, one for each filter case: a warning from another plug-in, an error from
		// a com.ibm.cics id, and an error from another plug-in; only the last should reach the
		// trace.
		log.log(new Status(IStatus.WARNING, "org.example.other", "other warning")); //$NON-NLS-1$ //$NON-NLS-2$
		log.log(new Status(IStatus.ERROR, "com.ibm.cics.other", "own error")); //$NON-NLS-1$ //$NON-NLS-2$
		log.log(new Status(IStatus.ERROR, "org.example.other", "other error")); //$NON-NLS-1$ //$NON-NLS-2$
		Activator.flushTrace();
		String trace = trace();
		assertTrue(trace, trace.contains("SEVERE [1] com.ibm.cics.eclipse.common.logging.ToJavaEclipseLogListener.logging other error")); //$NON-NLS-1$
		assertFalse(trace, trace.contains("other warning")); //$NON-NLS-1$
		assertFalse(trace, trace.contains("own error")); //$NON-NLS-1$
		String eclipseLog = eclipseLog();
		// The forwarded error appears at most once in .log, so sending it to the trace does not
		// write it back to the Eclipse log.
		assertEquals(eclipseLog.indexOf("other error"), eclipseLog.lastIndexOf("other error")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String trace() throws Exception {
		return read(new File(metadata(), ".cicsexplorer.trace.0.log")); //$NON-NLS-1$
	}

	private static String eclipseLog() throws Exception {
		return read(new File(metadata(), ".log")); //$NON-NLS-1$
	}
}
