/*
 * Presents a Multimap input as a two-level tree. Each distinct key becomes a root, and its values
 * become that root's children, read from the input saved in inputChanged.
 */
package com.syvilia.sct.simulation.snapshots.ui.view;

import com.google.common.collect.Multimap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

final class SnapshotTreeContentProvider implements ITreeContentProvider {

	private Object input;

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.input = newInput;
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean hasChildren(Object element) {
		// Only String elements can be expanded, so keys are expected to be strings and values are
		// leaves.
		return element instanceof String;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Multimap) {
			return ((Multimap<?, ?>) inputElement).keys().elementSet().toArray();
		}
		// A non-Multimap input yields one placeholder root with no children.
		return new Object[] { new Object() };
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getChildren(Object parentElement) {
		return ((Multimap<Object, Object>) input).get(parentElement).toArray();
	}
}
