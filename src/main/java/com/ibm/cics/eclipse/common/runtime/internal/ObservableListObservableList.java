package com.ibm.cics.eclipse.common.runtime.internal;

import org.eclipse.core.databinding.observable.list.AbstractObservableList;

/**
 * Observable list view over an {@link ObservableList}; currently reports no elements.
 */
public class ObservableListObservableList extends AbstractObservableList {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2011, 2012 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Kept only to answer getElementType.
	 */
	private final Class<?> elementType;

	public <E> ObservableListObservableList(ObservableList<E> observableList, Class<E> elementType) {
		this.elementType = elementType;
	}

	public Object getElementType() {
		return elementType;
	}

	protected int doGetSize() {
		return 0;
	}

	public Object get(int location) {
		return null;
	}

}
