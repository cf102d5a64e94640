/*
 * Stops the plug-in's bundle and then checks that its logging bridges are gone. A Java logging
 * record under the com.ibm.cics namespace no longer reaches the Eclipse .log. An error from
 * another plug-in still reaches .log but is no longer forwarded into the
 * "com.ibm.cics.eclipse.common.logging" logger tree. The capturing handler is attached before the
 * stop, so it would see any record forwarded after it.
 */
package com.ibm.cics.eclipse.common.runtime.tests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.cics.eclipse.common.runtime.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

/**
 * Stop removes the handlers and the log listener.
 */
public class ActivatorStopTest extends EclipseRuntimeTest {

	@Test
	public void stopRemovesTheHandlersAndTheLogListener() throws Exception {
		final List<LogRecord> forwarded = new ArrayList<LogRecord>();
		// Any record published anywhere under this logger's name, including child loggers that
		// pass records to their parent's handlers, lands in the list; the test expects the list to
		// stay empty.
		Logger.getLogger("com.ibm.cics.eclipse.common.logging").addHandler(new Handler() { //$NON-NLS-1$
			public void publish(LogRecord record) {
				forwarded.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		});
		Platform.getBundle(Activator.ID).stop();
		// While the bundle is active, a SEVERE record under this namespace is written to .log, as
		// ActivatorTest shows, so its absence proves the handler was removed.
		Logger.getLogger("com.ibm.cics.test").severe("after stop"); //$NON-NLS-1$ //$NON-NLS-2$
		// An ERROR from a non-com.ibm.cics plug-in id is the case the log listener forwards to
		// Java logging, so an empty list proves the listener was removed.
		Platform.getLog(Platform.getBundle("org.eclipse.core.runtime")).log(new Status(IStatus.ERROR, "org.example.other", "other error")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File log = new File(metadata(), ".log"); //$NON-NLS-1$
		assertTrue(read(log).contains("other error")); //$NON-NLS-1$
		assertFalse(read(log).contains("after stop")); //$NON-NLS-1$
		assertTrue(forwarded.isEmpty());
	}
}
