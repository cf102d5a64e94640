/*
 * Describes, for data binding, a list property whose source is an ObservableList. The source
 * itself serves as the list, writes are replayed onto it entry by entry, and its change events
 * reach binding listeners through an adapter that is added to and removed from the source.
 */
package com.ibm.cics.eclipse.common.runtime.internal;

import java.util.List;

import org.eclipse.core.databinding.observable.list.ListDiff;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.property.INativePropertyListener;
import org.eclipse.core.databinding.property.ISimplePropertyListener;
import org.eclipse.core.databinding.property.NativePropertyListener;
import org.eclipse.core.databinding.property.list.SimpleListProperty;

public class ObservableListProperty extends SimpleListProperty {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2011, 2012 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Returning null leaves the property without a declared element type.
	 */
	public Object getElementType() {
		return null;
	}

	protected List doGetList(Object source) {
		return (List) source;
	}

	/**
	 * The list argument is ignored and the diff's entries are applied in order, because each
	 * position refers to the list as left by the entries before it. Each add or remove fires its
	 * own event on the source.
	 */
	protected void doSetList(Object source, List list, ListDiff diff) {
		for (ListDiffEntry entry : diff.getDifferences()) {
			if (entry.isAddition())
				((ObservableList) source).add(entry.getPosition(), entry
						.getElement());
			else
				((ObservableList) source).remove(entry.getPosition());
		}
	}

	public INativePropertyListener adaptListener(ISimplePropertyListener listener) {
		return new ObservableListListenerAdapter(listener);
	}

	private class ObservableListListenerAdapter extends NativePropertyListener
			implements ObservableList.ListChangeListener {

		public ObservableListListenerAdapter(ISimplePropertyListener listener) {
			super(ObservableListProperty.this, listener);
		}

		public void doAddTo(Object source) {
			((ObservableList) source).addListener(this);
		}

		public void doRemoveFrom(Object source) {
			((ObservableList) source).removeListener(this);
		}

		public void handleListChange(ObservableList.ListChangeEvent event) {
			fireChange(event.getSource(), event.getDiff());
		}

	}

}
