/*
 * Reads service data file contributions from the serviceDataFileStream extension point of
 * com.ibm.cics.eclipse.common.runtime and wraps each in a ServiceDataContribution holding a file
 * name and its configuration element. The contributor class is not created until execute runs.
 * ServiceDataCollector calls execute for each contribution and adds the returned stream to its ZIP
 * under that file name. When execute raises a DataContributionException, the collector logs it and
 * skips that contribution.
 */
package com.ibm.cics.eclipse.common.runtime.internal;

import com.ibm.cics.common.util.Debug;
import com.ibm.cics.eclipse.common.runtime.IServiceDataContributor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ServiceDataContributionHandler {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2009, 2015 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	private static Debug debug = new Debug(ServiceDataContributionHandler.class);
	
	
	/**
	 * Returns contributions in the order the registry lists the extensions. Extensions that yield
	 * no usable data element are left out, so the list may be empty.
	 */
	public List<ServiceDataContribution> getContributions() {
		List<ServiceDataContribution> contributions = new ArrayList<ServiceDataContribution>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.ibm.cics.eclipse.common.runtime", "serviceDataFileStream"); //$NON-NLS-1$ //$NON-NLS-2$
		IExtension[] extensions = point.getExtensions();
		for (IExtension extension : extensions) {
			ServiceDataContribution contribution = readExtension(extension);
			if(contribution != null) {
				contributions.add(contribution);
			}
		}
		return contributions;
	}

	/**
	 * Takes the first data element that has a filename attribute, so each extension gives at most
	 * one contribution. Data elements without a filename are logged and passed over, and elements
	 * with any other name are ignored.
	 */
	private ServiceDataContribution readExtension(IExtension extension) {		
		IConfigurationElement[] configurationElements = extension.getConfigurationElements();
		for (IConfigurationElement configurationElement : configurationElements) {
			if (configurationElement.getName().equals("data")) { //$NON-NLS-1$
				String proposedName = configurationElement.getAttribute("filename"); //$NON-NLS-1$
				if(proposedName == null) {
					debug.warning("readExtension", "Name or suffix were not provided " + configurationElement.getContributor().getName()); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				return new ServiceDataContribution(proposedName, configurationElement);
			}
		}
		return null;
	}

	/**
	 * Stores an item to contribute to a service data collection.
	 */
	class ServiceDataContribution {
		
		/**
		 * name of the file in the ZIP
		 */
		private String filename;
		/**
		 * actual contribution
		 */
		private IConfigurationElement data;
		
		public ServiceDataContribution(String filename, IConfigurationElement data) {
			this.filename = filename;
			this.data = data;
		}
		
		public String getFilename() {
			return filename;
		}

		public IConfigurationElement getData() {
			return data;
		}
		
		/**
		 * Creates a new instance of the class named in the element's class attribute on every
		 * call. A CoreException from that step is rethrown with the file name in its message.
		 */
		public InputStream execute() throws DataContributionException {
			IServiceDataContributor contributor = null;
			try {
				contributor = (IServiceDataContributor) data
						.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				throw new DataContributionException("Exception occurred collecting service data into file " + filename,e); //$NON-NLS-1$
			}
			return contributor != null ? contributor.getDataStream() : null;
		}
	}

	/**
	 * Exception for when there is a problem with contributing data to zip.
	 */
	public class DataContributionException extends Exception {

		private static final long serialVersionUID = 1L;

		public DataContributionException(String message) {
			super(message);
		}

		public DataContributionException(String message, Throwable cause) {
			super(message, cause);
		}

	}
	
}
