/*
 * Supplies one fixed line of UTF-8 text as this contributor's service data; each call builds a new
 * stream, so the content can be read again.
 */
package example.servicedata;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.ibm.cics.eclipse.common.runtime.IServiceDataContributor;

/**
 * Adds example.txt to the service data ZIP.
 */
public class ExampleContributor implements IServiceDataContributor {

	public InputStream getDataStream() {
		return new ByteArrayInputStream("Example data\n".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
	}
}
