package com.ibm.cics.eclipse.common.runtime.internal;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.eclipse.common.runtime.Activator;
import com.ibm.cics.eclipse.common.runtime.Messages;
import com.ibm.cics.eclipse.common.runtime.WorkspaceUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * Create a ZIP of diagnostic data about the Eclipse environment.
 *
 */
public class ServiceDataCollector {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2009, 2015 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";
	
	private static final Logger logger = Logger.getLogger(ServiceDataCollector.class.getPackage().getName());

	private File zipFile;
	
	/**
	 * createNewFile does not fail when the file already exists. That file is then overwritten when
	 * createZip opens it. Only an IOException is rethrown, with the path in the message.
	 */
	public ServiceDataCollector(String absoluteFilePathString) throws IOException {
		zipFile = new File(absoluteFilePathString);
		try {
			zipFile.createNewFile();
		} catch (IOException ioex) {
			throw new IOException(Messages.getString("ServiceDataCollector.error.cannotwrite", absoluteFilePathString),ioex); //$NON-NLS-1$
		}
	}
	
	/**
	 * Create the ZIP file
	 *
	 * @param monitor a progress monitor, or <code>null</code> if progress
	 *                reporting and cancellation are not desired
	 */
	public void createZip(IProgressMonitor monitor) throws IOException {
		Debug.enter(logger, ServiceDataCollector.class.getName(), "createZip"); //$NON-NLS-1$

		if (monitor == null)
			monitor = new NullProgressMonitor();
		// Work budget of 100: 10 after opening, 10 after the dump, 30 shared by contributions, 10,
		// prefs 10, 10, logs 20. The shares use integer division, so 7 contributions get 4 each
		// and only 28 of the 30 are reported.
		monitor.beginTask(Messages.getString("ServiceDataCollector.begintask"),100); //$NON-NLS-1$
		ZipOutputStream zostream = null;
		try {
			zostream = new ZipOutputStream(new FileOutputStream(zipFile));
			// A return on cancellation still runs the finally block, which closes the stream and
			// deletes the partial ZIP.
			if (checkForCancellationOrIncWorked(monitor, 10)) return;
			
			addJavaDump(zostream, monitor);

			if (checkForCancellationOrIncWorked(monitor, 10)) return;			
			
			ServiceDataContributionHandler contributionHandler = new ServiceDataContributionHandler();
			List<ServiceDataContributionHandler.ServiceDataContribution> contributions = contributionHandler.getContributions();
			int monitorIncrementPerContribution = contributions.size() > 0 ? 30/contributions.size() : 0;

			for(ServiceDataContributionHandler.ServiceDataContribution serviceDataContribution : contributions) {
				if (checkForCancellationOrIncWorked(monitor, monitorIncrementPerContribution)) return;	
				
				// A failing contribution is logged and skipped so that the rest of the ZIP is
				// still written. Other exceptions end the collection.
				try {
					InputStream stream = serviceDataContribution.execute();
					addToZip(zostream, serviceDataContribution.getFilename(), stream);
				} catch (ServiceDataContributionHandler.DataContributionException e) {
					Debug.warning(logger, ServiceDataCollector.class.getName(), "createZip", e);
				}
			}
		
			Activator.flushTrace();

			if (checkForCancellationOrIncWorked(monitor, 10)) return;			
			
			addPrefsToZip(zostream, monitor, 10);						
			addISAInformationToZip(zostream,monitor);

			if (checkForCancellationOrIncWorked(monitor, 10)) return;			
			
			addLogsToZip(zostream, monitor, 20);

		} finally {
			if (zostream != null)
				zostream.close();
			// The stream is closed before the delete so the file is no longer held open. The file
			// is deleted only on cancellation; after an exception the partial ZIP stays on disk.
			if(monitor.isCanceled()) {
				Debug.event(logger, ServiceDataCollector.class.getName(), "createZip-canceled"); //$NON-NLS-1$
				zipFile.delete();
			}
			monitor.done();
			Debug.exit(logger, ServiceDataCollector.class.getName(), "createZip"); //$NON-NLS-1$
		}
	}
	
	/**
	 * On cancellation it returns true without reporting the work.
	 */
	private boolean checkForCancellationOrIncWorked(IProgressMonitor monitor, int worked) {
		if(monitor.isCanceled())
			return true;
		else
			monitor.worked(worked);
		return false;
	}
	
	/**
	 * Never throws: every failure is logged and the ZIP is built without the dump.
	 */
	private void addJavaDump(ZipOutputStream zostream, IProgressMonitor monitor) {
		try {
			// Loaded by reflection so this class still loads on JVMs that lack the dump API.
			Class<?> dumpClazz = Class.forName("com.ibm.jvm.Dump"); //$NON-NLS-1$
			Method javaDumpMethod = dumpClazz.getMethod("JavaDump"); //$NON-NLS-1$
			javaDumpMethod.invoke(null);
			
			//identify javacore content, and add it to zip
			File userDir = new File(System.getProperty("user.dir")); //$NON-NLS-1$
			File tmpDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$

			// The last name in sort order is taken as the newest dump. The lists from both
			// directories are merged before sorting.
			List<File> dumpFiles = findJavacoreFilesAlphabeticOrder(Arrays.asList(userDir, tmpDir)); // We will find the last javacore generated
			
			// If any dump files were found, we take the last one
			if (dumpFiles.size() > 0) {
				File lastDump = dumpFiles.get(dumpFiles.size() -1);
				// The dump is removed from disk when the JVM exits.
				lastDump.deleteOnExit();
				FileInputStream istream = new FileInputStream(lastDump);
				try {
					String javacoreEncoding 	= System.getProperty("ibm.system.encoding"); //$NON-NLS-1$
					// Boolean.getBoolean is true only when the property is set to "true", ignoring
					// case. Otherwise the dump is treated as ASCII-compatible and copied byte for
					// byte.
					boolean isJavaEncodingASCII = !Boolean.getBoolean("platform.notASCII"); //$NON-NLS-1$
					// If the encoding is not ASCII compatible and we can get it from the system setting
					// Lets use it to get the reader.
					// Otherwise just copy the content.
					if(!isJavaEncodingASCII && javacoreEncoding != null) {
						addToZipInUTF8(zostream, "dumps/" + lastDump.getName(), //$NON-NLS-1$ 
								new InputStreamReader(istream, javacoreEncoding));
					} else {
						addToZip(zostream, "dumps/" + lastDump.getName(), istream); //$NON-NLS-1$ 
					}
				} finally {
					istream.close();
				}
			}
		} catch (ClassNotFoundException exc) {
			// A missing dump class counts as an error only for the vendor named below; on other
			// JVMs it is logged at INFO.
			String vendor = System.getProperty("java.vendor"); //$NON-NLS-1$
			if (vendor.equalsIgnoreCase("IBM Corporation")) //$NON-NLS-1$
				logExceptionInAddJavaDump(exc);
			else {
				String version = System.getProperty("java.version"); //$NON-NLS-1$
				String runtimeName = System.getProperty("java.runtime.name"); //$NON-NLS-1$
				logger.logp(Level.INFO,ServiceDataCollector.class.getName(), "addJavaDump","Java dump not enabled for " + runtimeName + " " + version + " from " + vendor); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (Exception exc) {
			logExceptionInAddJavaDump(exc);
		}
	}

	private void logExceptionInAddJavaDump(Exception exc) {
		logger.logp(Level.SEVERE,ServiceDataCollector.class.getName(), "addJavaDump",exc.getMessage(),exc); //$NON-NLS-1$
	}

	/**
	 * Returns a list of javacore files, from the specified folders. only files have extension .txt, and match javacore.* pattern
	 * are filtered. The list is sorted alphabetically by file name.
	 * 
	 * @param directoriesToCheck a list of java.io.File that represents the folders where the javacore files lives. 
	 * @return a list of the matching javacore files. 
	 */
	List<File> findJavacoreFilesAlphabeticOrder(List<File> directoriesToCheck) {
		List<File> dumpFiles = new ArrayList<File>();
		final String prefix = "javacore."; //$NON-NLS-1$
		FilenameFilter javacoreFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if(name.startsWith(prefix) && name.endsWith(".txt")) { //$NON-NLS-1$
					return true;
				}
				return false;
			}
		};

		for(File file : directoriesToCheck) {
			dumpFiles.addAll(Arrays.asList(file.listFiles(javacoreFilter)));
		}

		if(dumpFiles.size() > 0) {
			// Plain String order: "javacore.9.txt" sorts after "javacore.10.txt". The sort is
			// stable, so for equal names files from the earlier directory come first.
			Collections.sort(dumpFiles, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					String s1 = f1.getName();
					String s2 = f2.getName();

					return s1.compareTo(s2);
				}
			});
		} else {
			// No match is logged, but an empty list is still returned and the caller adds no dump.
			logger.logp(Level.SEVERE,ServiceDataCollector.class.getName(), "addJavaDump", "Couldn't find any javacore files to attach"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return dumpFiles;
	}

	/**
	 * Add ISA data to the diagnostic zip.
	 *
	 * @param monitor a progress monitor, or <code>null</code> if progress
	 *                reporting and cancellation are not desired
	 */
	private void addISAInformationToZip(ZipOutputStream zostream, IProgressMonitor monitor) throws IOException{
		addISAProductEnvironmentFile(zostream, monitor);
	}

	private void addISAProductEnvironmentFile(ZipOutputStream zostream, IProgressMonitor monitor) throws IOException {
		InputStream prodEnvIS = getProductEnvironmentFileContents();
		addToZip(zostream,"autopdzip/autopd/autopd-collection-environment-v2.xml",prodEnvIS); //$NON-NLS-1$		
	}

	private InputStream getProductEnvironmentFileContents() throws IOException {
		Bundle thisBundle = Activator.getDefault().getBundle();
		IPath staticProdEnvFile = new Path("/isa/autopd-collection-environment-v2.xml"); //$NON-NLS-1$
		// The file is read from this bundle. false turns off path variable substitution.
		return FileLocator.openStream(thisBundle, staticProdEnvFile, false);
	}
	
	/**
	 * Add log files to the diagnostic zip.
	 *
	 * @param monitor the progress monitor
	 */
	private void addLogsToZip(ZipOutputStream zostream, IProgressMonitor monitor, int workToDo) throws IOException {
		try {
			File metadataDir = WorkspaceUtilities.getWorkspaceMetadataDir();
			// Only files ending in .log directly inside the metadata directory are included.
			FilenameFilter logFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.endsWith(".log"); //$NON-NLS-1$
				}
			};
			addChildrenToZip(metadataDir, logFilter, "logs/", zostream, monitor, workToDo); //$NON-NLS-1$
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,ServiceDataCollector.class.getName(), "addPrefsToZip", "Couldn't identify workspace directory",e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Add preference files to the diagnostic zip.
	 *
	 * @param monitor the progress monitor
	 */
	private void addPrefsToZip(ZipOutputStream zostream, IProgressMonitor monitor, int workToDo) throws IOException {
		try {
			File prefsDir = WorkspaceUtilities.getWorkspaceRuntimePrefsDir();
			// Only preference files whose names start with "com.ibm.cics" are included.
			FilenameFilter comIbmCicsFilter = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith("com.ibm.cics"); //$NON-NLS-1$
				}
			};
			addChildrenToZip(prefsDir, comIbmCicsFilter, "prefs/", zostream, monitor, workToDo); //$NON-NLS-1$ 
		} catch (URISyntaxException e) {
			logger.logp(Level.SEVERE,ServiceDataCollector.class.getName(), "addPrefsToZip", "Couldn't identify workspace directory",e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Copies the matching files directly inside dir into the ZIP under prefix. Subdirectories are
	 * not searched.
	 */
	private void addChildrenToZip(File dir, FilenameFilter filter, String prefix, ZipOutputStream zostream, IProgressMonitor monitor, int workToDo) throws IOException {
		// A missing directory adds nothing and reports none of workToDo.
		if (!dir.isDirectory())
			return;

		// Ensures entries sit under the folder: "logs" becomes "logs/".
		if (!prefix.endsWith("/")) //$NON-NLS-1$
			prefix += "/"; //$NON-NLS-1$
		
		File[] childrenFiles = dir.listFiles(filter);
		
		// If no files are found, we need to add at least the folder to the zip so we know it's empty
		int numEntries = childrenFiles.length;
		// A lone directory entry records that the folder existed but had no matching files.
		if(numEntries == 0) {
			zostream.putNextEntry(new ZipEntry(prefix));
			zostream.closeEntry();
			monitor.worked(workToDo);
			return;
		}
		
		// Integer division: 20 units over 3 files reports 6 per file, 18 in total. With more files
		// than units it reports 0.
		int unitWorkPerEntry = workToDo/numEntries;
		if (monitor.isCanceled())
			return;
		for (int i = 0; i < numEntries; i++) {
			FileInputStream istream = new FileInputStream(childrenFiles[i]);
			addToZip(zostream, prefix + childrenFiles[i].getName(), istream);
			if (checkForCancellationOrIncWorked(monitor, unitWorkPerEntry)) return;
		}
	}

	/**
	 * Add the content of the Reader to the ZIP. (This decodes it from the stream encoding to a stream in UTF8)
	 * 
	 * @param zostream
	 * @param entryName
	 * @param streamReader
	 * @throws IOException
	 */
	private void addToZipInUTF8(ZipOutputStream zostream, String entryName, Reader streamReader) throws IOException {
		// Characters from the reader are encoded as UTF-8. The caller closes the underlying
		// stream.
		zostream.putNextEntry(new ZipEntry(checkAndRegisterRootEntry(entryName)));
		IOUtils.copy(streamReader, zostream,"UTF-8"); //$NON-NLS-1$
		zostream.closeEntry();
	}
	
	/**
	 * Add the content of the InputStream to the ZIP.
	 * 
	 * @param zostream
	 * @param entryName
	 * @param istream
	 * @throws IOException
	 */
	private void addToZip(ZipOutputStream zostream, String entryName, InputStream istream) throws IOException{
		// Closes istream, also when the copy fails, so the caller must not reuse it.
		byte[] barray = new byte[1024];
		int read;
		try {
			zostream.putNextEntry(new ZipEntry(checkAndRegisterRootEntry(entryName)));
			// read returns -1 at the end of the stream; with a non-empty buffer it never returns 0.
			while ((read = istream.read(barray)) > 0)
				zostream.write(barray, 0, read);
			zostream.closeEntry();
		} finally {
			istream.close();
		}
	}

	private List<String> rootFilenames = new ArrayList<String>();
	
	/**
	 * If this filename has been used before, then calculate a unique name
	 * @param entryName
	 * @return
	 */
	private String checkAndRegisterRootEntry(String entryName) {
		int suffix = 2;
		String name = entryName;
		while(rootFilenames.contains(name)) {
			name = entryName + suffix;
			suffix++;
		}
		rootFilenames.add(name);
		return name;
	}
	
}
