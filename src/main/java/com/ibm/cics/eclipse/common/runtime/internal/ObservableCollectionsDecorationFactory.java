/*
 * Wraps an existing list in an ObservableList, which passes reads and writes through to that list
 * and reports each insertion, removal or replacement to its registered listeners.
 */
package com.ibm.cics.eclipse.common.runtime.internal;

import java.util.List;

public class ObservableCollectionsDecorationFactory {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2011, 2012 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	public static <E> ObservableList<E> decorate(List<E> list) {
		return new ObservableList<E>(list);
	}

}
