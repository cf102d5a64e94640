/*
 * Adapts an ObservableList to data binding's AbstractObservableList, so bound consumers read size
 * and elements straight from it and are notified through the listener installed at construction.
 */
package com.ibm.cics.eclipse.common.runtime.internal;

import org.eclipse.core.databinding.observable.list.AbstractObservableList;

/**
 * Observable list view over an {@link ObservableList}. Each change made through the ObservableList
 * is fired as this list's change, with the same ListDiff.
 */
public class ObservableListObservableList extends AbstractObservableList {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2011, 2012 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	private final Class<?> elementType;

	private final ObservableList<?> observableList;

	/**
	 * The listener is added at once and forwards each event's diff through fireListChange;
	 * elementType is kept only to answer getElementType.
	 */
	public <E> ObservableListObservableList(ObservableList<E> observableList, Class<E> elementType) {
		this.elementType = elementType;
		this.observableList = observableList;
		observableList.addListener(new ObservableList.ListChangeListener() {
			public void handleListChange(ObservableList.ListChangeEvent event) {
				fireListChange(event.getDiff());
			}
		});
	}

	public Object getElementType() {
		return elementType;
	}

	/**
	 * Size is read from the wrapped list on each call, so it always reflects that list's current
	 * state.
	 */
	protected int doGetSize() {
		return observableList.size();
	}

	public Object get(int location) {
		return observableList.get(location);
	}

}
