/*
 * Keeps an existing list as backing store and turns each add, remove and set on it into a ListDiff
 * event sent to every registered listener. Reads and size go straight to the backing list. Writes
 * change the backing list first and notify only afterwards, so a write that the backing list
 * rejects fires no event. Each event carries this list as its source.
 */
package com.ibm.cics.eclipse.common.runtime.internal;

import java.util.AbstractList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Diffs;
import org.eclipse.core.databinding.observable.list.ListDiff;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;

public class ObservableList<E> extends AbstractList<E> {

	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor"
		+ " 5655EX1"
		+ " (c) Copyright Example Vendor 2011, 2012 All Rights Reserved."
		+ " US Government Users Restricted Rights -"
		+ " Use, duplication or disclosure restricted by"
		+ " GSA ADP Schedule Contract with Example Vendor.";

	/**
	 * Held in a set, so registering the same listener twice has no effect, and the order of
	 * notification follows HashSet iteration rather than registration order.
	 */
	private Set<ListChangeListener> listListeners;

	private List<E> list;

	ObservableList(List<E> list) {
		this.list = list;
		listListeners = new HashSet<ListChangeListener>();
	}

	public static <T> ObservableList<T> decorate(List<T> list) {
		return new ObservableList<T>(list);
	}

	public static interface ListChangeListener {
		public void handleListChange(ListChangeEvent event);
	}

	public static class ListChangeEvent {
		
		private final ListDiff diff;
		
		private final ObservableList<?> source;
		
		public ListChangeEvent(ObservableList<?> source, ListDiff diff) {
			this.source = source;
			this.diff = diff;
		}
		
		public ListDiff getDiff() {
			return diff;
		}
		
		public ObservableList<?> getSource() {
			return source;
		}
		
	}

	public void addListener(ListChangeListener listener) {
		listListeners.add(listener);
	}

	public void removeListener(ListChangeListener listener) {
		listListeners.remove(listener);
	}

	/**
	 * Bundles all the given entries into one ListDiff, so one change reaches each listener as a
	 * single event; with no entries, nothing is sent.
	 */
	private void notifyChanged(ListDiffEntry...diffEntries) {
		if(diffEntries == null || diffEntries.length <= 0)
			return;
		ListChangeEvent event = new ListChangeEvent(this, 
				Diffs.createListDiff(diffEntries));
		for(ListChangeListener listListener : listListeners)
			listListener.handleListChange(event);
	}
	
	public void add(int location, E object) {
		list.add(location, object);
		notifyChanged(Diffs.createListDiffEntry(location, true, object));
	}

	public E get(int location) {
		return list.get(location);
	}

	public E remove(int location) {
		E e = list.remove(location);
		notifyChanged(Diffs.createListDiffEntry(location, false, e));
		return e;
	}

	/**
	 * Reported as a removal of the old element followed by an addition of the new one, both at the
	 * same location. For example, replacing "a" with "b" at 2 yields (2, remove, a) then (2, add,
	 * b) in one event.
	 */
	public E set(int location, E object) {
		E old = list.set(location, object);
		notifyChanged(
				Diffs.createListDiffEntry(location, false, old), 
				Diffs.createListDiffEntry(location, true, object));
		return old;
	}

	public int size() {
		return list.size();
	}
	
}
