/*
 * Builds and serves the result tree for a lazy TreeViewer, linking each matched entry upward
 * through model containers to its workspace file, its folders and its project. inputChanged walks
 * each entry's parent chain through getParent. It records every child under its parent in
 * childrenList and every project it reaches in rootNodes. The viewer then pulls nodes on demand
 * through updateElement and updateChildCount, and the ModelSearchResultEvent input acts as the
 * hidden root whose children are the projects. A null input clears all built state.
 */
package com.syvilia.sct.search.ui.provider;

import com.syvilia.sct.model.sgraph.Region;
import com.syvilia.sct.model.sgraph.State;
import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.search.core.ModelSearchResultEntry;
import com.syvilia.sct.search.core.ModelSearchResultEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Lazy content provider for the model search result tree
 * 
 */
public class ModelSearchContentProvider implements ILazyTreeContentProvider {

	/**
	 * Maps each tree node to its children in insertion order, and a child appears at most once
	 * under a given parent.
	 */
	private Map<Object, List<Object>> childrenList = new HashMap<Object, List<Object>>();

	private List<Object> rootNodes = new ArrayList<Object>();
	private ModelSearchResultEntry firstMatch = null;

	private TreeViewer viewer;

	public ModelSearchContentProvider(TreeViewer viewer) {
		this.viewer = viewer;
	}

	@Override
	public void updateElement(Object parent, int index) {

		Object child;

		if (parent instanceof ModelSearchResultEvent) {
			child = getRootNodes().get(index);
		} else
			child = getChildren(parent)[index];

		// The child's own child count is reported at the same time, so the viewer knows whether to
		// show an expand arrow for it.
		viewer.replace(parent, index, child);

		int childCount = getChildren(child).length;
		viewer.setChildCount(child, childCount);
	}

	public Object[] getChildren(Object parentElement) {
		if (childrenList.get(parentElement) == null) {
			return new Object[0];
		}
		return childrenList.get(parentElement).toArray(new Object[0]);
	}

	public ModelSearchResultEntry getFirstMatch() {
		return firstMatch;
	}

	/**
	 * A root EObject maps to the workspace file of its resource. A deeper object maps to its
	 * nearest ancestor that is a Region, Statechart, Transition, InterfaceScope, State or Package,
	 * so other containers in between never appear in the tree.
	 */
	private Object getParent(EObject result) {

		if (result == EcoreUtil.getRootContainer(result)) {
			return WorkspaceSynchronizer.getFile(result.eResource());

		} else {
			while (!(result.eContainer() instanceof Region)
					&& !(result.eContainer() instanceof Statechart)
					&& !(result.eContainer() instanceof Transition)
					&& !(result.eContainer() instanceof InterfaceScope)
					&& !(result.eContainer() instanceof State)
					&& !(result.eContainer() instanceof com.syvilia.base.types.Package)) {
				result = result.eContainer();
			}
			return result.eContainer();
		}

	}

	public Object getParent(Object element) {

		if (element instanceof IProject) {
			return null;

		} else if (element instanceof IResource) {
			return ((IResource) element).getParent();

		} else if (element instanceof EObject) {

			return getParent((EObject) element);

		} else if (element instanceof ModelSearchResultEntry) {

			// When the matched feature is the parent's description attribute, the entry is placed
			// directly under the workspace file of the parent's root container instead of under
			// the annotated object.
			if (((ModelSearchResultEntry) element).getResult() == ((ModelSearchResultEntry) element)
					.getParent().eClass().getEStructuralFeature("description")) {

				return getParent(EcoreUtil2
						.getRootContainer(((ModelSearchResultEntry) element)
								.getParent()));

			} else {
				return ((ModelSearchResultEntry) element).getParent();
			}
		}

		return null;
	}

	public List<Object> getRootNodes() {
		return rootNodes;
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		if (newInput != null) {

			if (newInput instanceof ModelSearchResultEvent) {

				List<ModelSearchResultEntry> results = ((ModelSearchResultEvent) newInput)
						.getSearchResult();

				for (ModelSearchResultEntry result : results) {

					Object p = null;
					Object c = result;
					// The walk climbs from the entry up to the project. getParent of a project
					// returns null, which ends the loop.
					p = getParent(c);

					while (p != null) {

						List<Object> treeElements = childrenList.get(p);
						if (p instanceof IProject) {

							if (!(getRootNodes()).contains(p)) {
								getRootNodes().add(p);
							}
						}

						if (treeElements == null) {
							treeElements = new ArrayList<Object>();
						}

						if (c instanceof ModelSearchResultEntry) {
							boolean elementFound = false;
							for (Object object : treeElements) {
								if (((ModelSearchResultEntry) c)
										.equals(object)) {
									elementFound = true;
									break;
								}
							}

							// firstMatch keeps the first entry that was not already listed under
							// its parent, until the input is cleared.
							if (!elementFound && firstMatch == null) {
								firstMatch = (ModelSearchResultEntry) c;
							}
						}

						// The walk goes on upward even when c is already listed, so shared
						// ancestors are visited again but never added twice.
						if (!treeElements.contains(c)) {
							treeElements.add(c);
							childrenList.put(p, treeElements);
						}

						c = p;
						p = getParent(c);
					}
				}
			}
		} else {

			// New collections are assigned, so a list obtained earlier from getRootNodes keeps its
			// old contents.
			childrenList = new HashMap<Object, List<Object>>();
			rootNodes = new ArrayList<Object>();
			firstMatch = null;

		}

	}

	@Override
	public void updateChildCount(Object element, int currentChildCount) {

		// The event's children are the root nodes (as in updateElement), which childrenList does
		// not hold.
		if (element instanceof ModelSearchResultEvent) {
			viewer.setChildCount(element, getRootNodes().size());
		} else {
			viewer.setChildCount(element, getChildren(element).length);
		}
	}

	@Override
	public void dispose() {

	}

}
