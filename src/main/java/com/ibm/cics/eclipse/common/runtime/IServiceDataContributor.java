package com.ibm.cics.eclipse.common.runtime;

import java.io.InputStream;

/**
 * Implemented by parts that add their own data to the service data pack.
 */
public interface IServiceDataContributor {

	/**
	 * The data to add to the service data pack.
	 * 
	 * @return the data stream
	 */
	InputStream getDataStream();
	
}
