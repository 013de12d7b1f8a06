package com.syvilia.sct.model.stext.extensions;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.sgraph.util.ContextElementAdapter;

import java.util.Iterator;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

/**
 * Finds the statechart that an SText element belongs to: the one containing it, else the context
 * element of its resource (e.g. an expression parsed for a statechart, see ContextElementAdapter),
 * else the first statechart of its resource.
 */
public class STextExtensions {

	public Statechart getStatechart(EObject context) {
		if (context == null) {
			return null;
		}
		// This also matches the context itself, so a statechart yields itself.
		Statechart statechart = EcoreUtil2.getContainerOfType(context, Statechart.class);
		if (statechart != null) {
			return statechart;
		}
		return getStatechart(context.eResource());
	}

	public Statechart getStatechart(Resource resource) {
		if (resource == null) {
			return null;
		}
		ContextElementAdapter adapter = (ContextElementAdapter) EcoreUtil.getExistingAdapter(resource, ContextElementAdapter.class);
		if (adapter != null && adapter.getElement() != null) {
			// A context element outside any statechart gives null, and the resource's own contents
			// are then not searched.
			return EcoreUtil2.getContainerOfType(adapter.getElement(), Statechart.class);
		}
		// Only roots are looked at, and the first statechart among them wins.
		for (EObject root : resource.getContents()) {
			if (root instanceof Statechart) {
				return (Statechart) root;
			}
		}
		return null;
	}

	/**
	 * The element of the statechart that equals the given one, e.g. the statechart's own declaration
	 * for a declaration parsed in an editor's copy of a specification; null if there is none.
	 */
	public EObject findElement(EObject element, Statechart statechart) {
		if (element == null || statechart == null) {
			return null;
		}
		// Checked first because eAllContents leaves out the statechart itself.
		if (EcoreUtil.equals(element, statechart)) {
			return statechart;
		}
		for (Iterator<EObject> contents = statechart.eAllContents(); contents.hasNext();) {
			EObject candidate = contents.next();
			// EcoreUtil.equals compares deeply, so the class check skips it for most candidates.
			// The first match in tree order is returned.
			if (candidate.eClass() == element.eClass() && EcoreUtil.equals(candidate, element)) {
				return candidate;
			}
		}
		return null;
	}
}
