/*
 * Runs headless: takes the first application argument as a ZIP path, has Activator write the
 * service data there with a monitor that reports nothing, then reopens the ZIP and prints each
 * entry name to standard output. An IOException from either step goes to standard error and ends
 * the run with exit code 1; otherwise it returns EXIT_OK.
 */
package example.servicedata;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

import com.ibm.cics.eclipse.common.runtime.Activator;

/**
 * Headless application: writes the service data ZIP named by its one argument and prints the
 * names of its entries.
 */
public class CollectApplication implements IApplication {

	private static final Logger LOGGER = Logger.getLogger("com.ibm.cics.example"); //$NON-NLS-1$

	public Object start(IApplicationContext context) throws Exception {
		// Only the first argument is read; other exceptions, such as an empty argument array, are
		// not caught here, since only IOException is handled.
		String file = ((String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS))[0];
		LOGGER.log(Level.INFO, "Collecting service data into {0}", file); //$NON-NLS-1$
		try {
			Activator.collectServiceData(file, new NullProgressMonitor());
			ZipFile zip = new ZipFile(file);
			try {
				for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements();) {
					System.out.println(entries.nextElement().getName());
				}
			} finally {
				// Closing in finally releases the ZIP file even if printing an entry name throws.
				zip.close();
			}
		} catch (IOException e) {
			System.err.println(e.getMessage());
			return Integer.valueOf(1);
		}
		return IApplication.EXIT_OK;
	}

	public void stop() {
	}
}
