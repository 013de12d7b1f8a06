/*
 * Precomputes which transitions and vertices refer to one searched element, then, at apply time,
 * forwards the searched element to the child filters whenever the input is one of those referrers.
 * calculateReferences fills three shared collections: the searched element's resource, a map from
 * resource to searched elements, and a map from each searched element to its referrers. apply
 * reads those collections, and doReset clears and rebuilds them. Subclasses may call
 * calculateReferences for several elements, which makes the maps hold several keys.
 */
package com.syvilia.sct.search.core.filter.sct;

import com.google.common.collect.Sets;
import com.syvilia.base.expressions.expressions.Literal;
import com.syvilia.sct.model.sgraph.Transition;
import com.syvilia.sct.model.sgraph.Vertex;
import com.syvilia.sct.model.stext.stext.InterfaceScope;
import com.syvilia.sct.search.core.SearchEntry;
import com.syvilia.sct.search.core.filter.ModelFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.EcoreUtil2;

public class CrossReferenceFilter extends ModelFilter {

	/**
	 * Each key's set also holds the key itself, so applying the filter to the searched element
	 * matches as well as applying it to its referrers.
	 */
	protected Map<EObject, Set<EObject>> referenceMap = new HashMap<EObject, Set<EObject>>();
	/** Container for all resources that contain elements with references. */
	protected Map<Resource, Set<EObject>> resourceToReferences = new HashMap<Resource, Set<EObject>>();

	/**
	 * apply only looks further when the input's resource is in this set.
	 */
	protected Set<Resource> resources = new HashSet<Resource>();
	/**
	 * Kept so doReset can rebuild the maps; it stays null with the protected constructor, where
	 * subclasses fill the maps themselves.
	 */
	private EObject referencedElement;

	/**
	 * Constructor for {@link CrossReferenceFilter}
	 * 
	 * @param referencedElement
	 *            the reference
	 */
	public CrossReferenceFilter(EObject referencedElement) {
		this.referencedElement = referencedElement;
		calculateReferences(referencedElement);
	}

	/**
	 * Leaves every map empty; a subclass must call calculateReferences itself before apply can
	 * match anything.
	 */
	protected CrossReferenceFilter() {
		super();
	}

	/**
	 * Creates the set on first use of a key; adding the same referrer twice leaves one entry.
	 */
	private void addReference(EObject referencedElement, EObject reference) {
		if (referenceMap.containsKey(referencedElement)) {
			referenceMap.get(referencedElement).add(reference);
		} else {
			referenceMap.put(referencedElement, Sets.newHashSet(reference));
		}
	}

	/**
	 * The result carries the searched element, not the input. For example, if a transition is in
	 * the set for variable x, applying to that transition yields what the child filters return for
	 * x. An input without a resource gives an empty list.
	 */
	@Override
	public List<SearchEntry> apply(EObject initValue, Object input) {
		List<SearchEntry> returnList = new ArrayList<SearchEntry>();
		boolean isSearchEntry = (input instanceof SearchEntry);
		// Accepts a raw EObject or a SearchEntry wrapping one; any other input type fails the
		// cast.
		EObject object = isSearchEntry ? ((SearchEntry) input).getReference() : (EObject) input;
		Resource resource = object.eResource();
		if (resource == null) {
			return returnList;
		}
		if (resources.contains(resource) && resourceToReferences.containsKey(resource)) {
			Set<EObject> referencedElements = resourceToReferences.get(resource);
			for (EObject referencedElement : referencedElements) {
				if (referenceMap.containsKey(referencedElement)
						&& referenceMap.get(referencedElement).contains(object)) {
					SearchEntry searchEntry = new SearchEntry(referencedElement);
					returnList.addAll(notifyChildren(initValue, searchEntry));
				}
			}
			return returnList;
		} else {
			return returnList;
		}
	}

	/**
	 * Walks every element under the root container of the searched element and resolves proxy
	 * cross references. For each element that refers to the searched one, it records the nearest
	 * enclosing transition or vertex.
	 */
	protected void calculateReferences(EObject referencedElement) {

		resources.add(referencedElement.eResource());
		if (resourceToReferences.containsKey(referencedElement.eResource())) {
			resourceToReferences.get(referencedElement.eResource()).add(referencedElement);
		} else {
			resourceToReferences.put(referencedElement.eResource(), Sets.newHashSet(referencedElement));
		}

		// The element counts as referring to itself.
		addReference(referencedElement, referencedElement);

		if (referencedElement instanceof Literal) {
			/*
			 * If the searched for element is a Literal it can't be referenced
			 * by other objects.
			 */
			return;
		}

		/*
		 * Check the container of the searched for element. If the container is
		 * an InterfaceScope the referencedElement has local scope and it must
		 * be checked if elements outside of this scope are referencing the
		 * searched for element.
		 */
		EObject container = referencedElement.eContainer();
		// Set only when the element sits directly in an InterfaceScope.
		InterfaceScope scope = null;
		if (container instanceof InterfaceScope) {
			scope = (InterfaceScope) container;
		}
		TreeIterator<EObject> contents = EcoreUtil.getRootContainer(referencedElement).eAllContents();
		while (contents.hasNext()) {
			EObject content = contents.next();
			for (EObject crossRef : content.eCrossReferences()) {

				// Resolving against the referring object lets the comparison below see the loaded
				// target rather than the proxy.
				if (crossRef.eIsProxy()) {
					crossRef = EcoreUtil.resolve(crossRef, content);
				}

				if (EcoreUtil.equals(crossRef, referencedElement)) {
					// Inside a scope, a reference counts only if its resolved target is contained
					// directly in that same scope object.
					if (scope != null && crossRef.eContainer() != scope) {
						continue;
					}

					// Transitions pointing at a vertex as their target are not counted as
					// references to it.
					if (content instanceof Transition && ((Transition) content).getTarget() == referencedElement) {
						continue;
					}

					// Both lookups start at content itself, so a reference held by the transition
					// or vertex itself finds that object.
					Transition closeTransition = EcoreUtil2.getContainerOfType(content, Transition.class);
					Vertex closeVertex = EcoreUtil2.getContainerOfType(content, Vertex.class);
					// References outside any transition or vertex are dropped.
					if (closeTransition == null && closeVertex == null) {
						continue;
					}
					if (closeTransition == null) {
						addReference(referencedElement, closeVertex);
					} else if (closeVertex == null) {
						addReference(referencedElement, closeTransition);
					} else if (EcoreUtil.isAncestor(closeTransition, closeVertex)) {
						addReference(referencedElement, closeVertex);
					} else {
						addReference(referencedElement, closeTransition);
					}
				}
			}
		}
	}

	/**
	 * Recomputes for the same element, so referrers added or removed since construction are
	 * reflected.
	 */
	@Override
	protected void doReset() {
		resources.clear();
		resourceToReferences.clear();
		referenceMap.clear();
		calculateReferences(referencedElement);
	}

}
