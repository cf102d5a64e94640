/*
 * Exercises the decorated observable lists in com.ibm.cics.eclipse.common.runtime.internal and
 * their bridges to Eclipse data binding. A default Realm that always reports itself current is
 * installed before each test, so listeners fire on the test thread. The Changes listener records
 * each fired ListDiff as a short text, which lets tests compare whole sequences of changes.
 * Changes are checked on the decorated list itself, through the list property, and through an
 * IObservableList view of the list.
 */
package com.ibm.cics.eclipse.common.runtime.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.cics.eclipse.common.runtime.internal.ObservableCollectionsDecorationFactory;
import com.ibm.cics.eclipse.common.runtime.internal.ObservableCollectionsProperties;
import com.ibm.cics.eclipse.common.runtime.internal.ObservableList;
import com.ibm.cics.eclipse.common.runtime.internal.ObservableListObservableList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.list.IListChangeListener;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.list.ListChangeEvent;
import org.eclipse.core.databinding.observable.list.ListDiff;
import org.eclipse.core.databinding.observable.list.ListDiffEntry;
import org.eclipse.core.databinding.property.list.IListProperty;
import org.junit.Before;
import org.junit.Test;

/**
 * The observable lists, with a default Realm.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ObservableListTest extends EclipseRuntimeTest {

	// Reports every thread as the realm's thread, so data binding accepts access and change events
	// without any UI thread.
	private static class DefaultRealm extends Realm {
		public boolean isCurrent() {
			return true;
		}

		/**
		 * Realm.setDefault is protected, so the install goes through this subclass.
		 */
		static void install() {
			setDefault(new DefaultRealm());
		}
	}

	/**
	 * The changes that one observable fires, each diff as its entries, such as "-1 c +1 x".
	 */
	private static class Changes implements IListChangeListener, ObservableList.ListChangeListener {

		/**
		 * One string per fired diff, in firing order.
		 */
		private final List<String> diffs = new ArrayList<String>();

		/**
		 * The diff object last received, kept so a test can check identity rather than equal
		 * content.
		 */
		private ListDiff last;

		/**
		 * Data binding's listener interface, used for IObservableList instances.
		 */
		public void handleListChange(ListChangeEvent event) {
			add(event.diff);
		}

		/**
		 * ObservableList's own listener interface, used for the decorated list directly.
		 */
		public void handleListChange(ObservableList.ListChangeEvent event) {
			add(event.getDiff());
		}

		/**
		 * Each entry becomes a sign, then its position, then its element, with entries separated
		 * by spaces; an addition of "c" at 2 gives "+2 c".
		 */
		private void add(ListDiff diff) {
			StringBuilder text = new StringBuilder();
			for (ListDiffEntry entry : diff.getDifferences()) {
				text.append(text.length() > 0 ? " " : "").append(entry.isAddition() ? "+" : "-") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						.append(entry.getPosition()).append(' ').append(entry.getElement());
			}
			diffs.add(text.toString());
			last = diff;
		}
	}

	@Before
	public void setDefaultRealm() {
		DefaultRealm.install();
	}

	@Test
	public void decoratedListReportsEachChange() {
		ObservableList<String> list = ObservableList.decorate(new ArrayList<String>(Arrays.asList("a", "b"))); //$NON-NLS-1$ //$NON-NLS-2$
		Changes changes = new Changes();
		list.addListener(changes);
		list.add("c"); //$NON-NLS-1$
		list.remove(0);
		list.set(1, "x"); //$NON-NLS-1$
		// Tracing from [a, b]: adding c gives "+2 c"; removing index 0 gives "-0 a" and leaves [b,
		// c]; setting index 1 fires a single diff that removes c at 1 and adds x at 1.
		assertEquals(Arrays.asList("+2 c", "-0 a", "-1 c +1 x"), changes.diffs); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("b", "x"), list); //$NON-NLS-1$ //$NON-NLS-2$
		list.removeListener(changes);
		list.add("d"); //$NON-NLS-1$
		// Still three, so the removed listener heard nothing of the add.
		assertEquals(3, changes.diffs.size());
	}

	@Test
	public void listPropertyFollowsAndSetsTheDecoratedList() {
		ObservableList<String> source = ObservableCollectionsDecorationFactory.decorate(new ArrayList<String>(Arrays.asList("a", "b"))); //$NON-NLS-1$ //$NON-NLS-2$
		IListProperty property = ObservableCollectionsProperties.list();
		IObservableList observed = property.observe(source);
		Changes changes = new Changes();
		observed.addListChangeListener(changes);
		source.add("c"); //$NON-NLS-1$
		// A change made directly on the source is passed on as a diff by the observable the
		// property returns.
		assertEquals(Arrays.asList("+2 c"), changes.diffs); //$NON-NLS-1$
		assertEquals(Arrays.asList("a", "b", "c"), new ArrayList<Object>(observed)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Setting through the property replaces the source's contents, and the observed view
		// follows.
		property.setList(source, Arrays.asList("b", "d")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("b", "d"), source); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("b", "d"), new ArrayList<Object>(observed)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void observableListObservableListIsAViewOfTheList() {
		ObservableList<String> list = ObservableList.decorate(new ArrayList<String>(Arrays.asList("a"))); //$NON-NLS-1$
		Changes sourceChanges = new Changes();
		list.addListener(sourceChanges);
		ObservableListObservableList observable = new ObservableListObservableList(list, String.class);
		Changes changes = new Changes();
		observable.addListChangeListener(changes);
		list.add("b"); //$NON-NLS-1$
		assertEquals(Arrays.asList("a", "b"), new ArrayList<Object>(observable)); //$NON-NLS-1$ //$NON-NLS-2$
		// The view passes on the very ListDiff object the source fired, not an equal copy.
		assertSame(sourceChanges.last, changes.last);
	}
}
