/*
 * Builds service data ZIP files through Activator.collectServiceData and reads them back to check
 * their entries. The collection gathers contributions declared for this test plug-in, instance
 * preferences, the Eclipse log and trace, environment data and dumps, and reports progress to an
 * optional monitor. Contributions with the same name get distinct entry names, an unwritable
 * target path fails with an IOException that names the path, and a collection cancelled before it
 * starts writes no file.
 */
package com.ibm.cics.eclipse.common.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cics.eclipse.common.runtime.Activator;
import com.ibm.cics.eclipse.common.runtime.IServiceDataContributor;
import com.ibm.cics.eclipse.common.runtime.Messages;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

/**
 * The service data ZIP, with the contributions of the probe's plugin.xml.
 */
public class ServiceDataCollectorTest extends EclipseRuntimeTest {

	/**
	 * Public and static with a no-argument constructor, so it can be created from a class name;
	 * each call returns a fresh stream holding "contributed".
	 */
	public static class Contributor implements IServiceDataContributor {
		public InputStream getDataStream() {
			return new ByteArrayInputStream("contributed".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		}
	}

	@Test
	public void collectWritesTheWholeZip() throws Exception {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.ibm.cics.test"); //$NON-NLS-1$
		preferences.put("key", "value"); //$NON-NLS-1$ //$NON-NLS-2$
		// Flushing writes the node to disk, so the collected prefs folder can contain it.
		preferences.flush();
		// Logged first so that the collected logs/.log must contain it.
		Activator.logError("before collection"); //$NON-NLS-1$
		File file = new File(metadata().getParentFile(), "service.zip"); //$NON-NLS-1$
		// A one-element array, because the anonymous monitor can update an array slot but cannot
		// assign a local variable.
		final int[] worked = new int[1];
		Activator.collectServiceData(file.getPath(), new NullProgressMonitor() {
			public void worked(int work) {
				worked[0] += work;
			}
		});
		Map<String, String> entries = entries(file);
		assertEquals("contributed", entries.get("contribution.txt")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(entries.get("prefs/com.ibm.cics.test.prefs").contains("key=value")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(entries.containsKey("autopdzip/autopd/autopd-collection-environment-v2.xml")); //$NON-NLS-1$
		assertTrue(entries.get("logs/.log").contains("before collection")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(entries.get("logs/.cicsexplorer.trace.0.log").startsWith(Activator.ID)); //$NON-NLS-1$
		assertTrue(entries.keySet().toString(), entries.keySet().toString().contains("dumps/javacore.")); //$NON-NLS-1$
		// More than 50 units of work were reported in total.
		assertTrue(worked[0] > 50);
	}

	@Test
	public void contributionsThatFailAreSkippedAndNamesMadeUnique() throws Exception {
		File file = new File(metadata().getParentFile(), "contributions.zip"); //$NON-NLS-1$
		// A null monitor is accepted.
		Activator.collectServiceData(file.getPath(), null);
		Map<String, String> entries = entries(file);
		// A second contribution with the same entry name gets "2" appended.
		assertEquals("contributed", entries.get("contribution.txt2")); //$NON-NLS-1$ //$NON-NLS-2$
		Set<String> rootEntries = new TreeSet<String>();
		for (String name : entries.keySet()) {
			if (name.indexOf('/') < 0) {
				rootEntries.add(name);
			}
		}
		// Exactly these two entries sit at the root, so a contribution that fails adds no entry.
		assertEquals("[contribution.txt, contribution.txt2]", rootEntries.toString()); //$NON-NLS-1$
	}

	@Test
	public void unwritablePathIsNamedInTheError() throws Exception {
		// The "missing" folder is never created, so the ZIP cannot be written at this path.
		String path = new File(metadata(), "missing/service.zip").getPath(); //$NON-NLS-1$
		try {
			Activator.collectServiceData(path, null);
			fail();
		} catch (IOException e) {
			assertEquals(Messages.getString("ServiceDataCollector.error.cannotwrite", path), e.getMessage()); //$NON-NLS-1$
			assertTrue(e.getMessage().contains(path));
		}
	}

	@Test
	public void cancelledCollectionLeavesNoFile() throws Exception {
		File file = new File(metadata().getParentFile(), "cancelled.zip"); //$NON-NLS-1$
		NullProgressMonitor monitor = new NullProgressMonitor();
		// Cancelled before the call, so collection stops before any ZIP is left behind.
		monitor.setCanceled(true);
		Activator.collectServiceData(file.getPath(), monitor);
		assertFalse(file.exists());
	}

	/**
	 * Reads every entry as UTF-8 text into a map sorted by entry name, and closes the ZIP in the
	 * finally block even when a read fails.
	 */
	private static Map<String, String> entries(File file) throws IOException {
		Map<String, String> entries = new TreeMap<String, String>();
		ZipFile zip = new ZipFile(file);
		try {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				entries.put(entry.getName(), IOUtils.toString(zip.getInputStream(entry), StandardCharsets.UTF_8));
			}
		} finally {
			zip.close();
		}
		return entries;
	}
}
