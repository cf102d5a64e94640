/*
 * Gives data binding a list property whose source objects are ObservableList instances, so binding
 * code can read, rewrite and track changes to those lists through the standard property interface.
 */
package com.ibm.cics.eclipse.common.runtime.internal;

import org.eclipse.core.databinding.property.list.IListProperty;

public class ObservableCollectionsProperties {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2011, 2012 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	public static IListProperty list() {
		return new ObservableListProperty();
	}

}
