/*
 * Reads the selection from the active workbench part's selection provider and reduces it to one
 * EObject and the Resource that holds it. The results are stored in protected fields for
 * subclasses. A subclass must call unfoldSelection before it reads elements or eResource. Each
 * failure ends the call with an Exception whose message names the step that failed. When the
 * element lives in an Xtext LazyLinkingResource, the element and the resource are replaced by
 * their counterparts in the statechart that STextExtensions finds for that resource.
 */
package com.syvilia.sct.search.ui.handler;

import com.syvilia.sct.model.sgraph.Statechart;
import com.syvilia.sct.model.stext.extensions.STextExtensions;
import com.syvilia.sct.search.ui.utils.SearchUtils;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.xtext.linking.lazy.LazyLinkingResource;

/**
 * Base for search commands: resolves the current part's selection into exactly one model element
 * and its resource.
 */
public abstract class AbstractSearchHandler extends AbstractHandler {

	protected ISelection selection;
	protected List<EObject> elements;
	protected Resource eResource;
	protected STextExtensions utils = new STextExtensions();

	/**
	 * Returns null when there is no active window, part site, selection provider or selection.
	 * unfoldSelection treats null as an illegal selection.
	 */
	protected ISelection getSelection() {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}

		// Only the window is null-checked; no active page or no active part throws here instead
		// of returning null. The active part is the one whose context menu runs the command.
		IWorkbenchPartSite site = window.getActivePage().getActivePart()
				.getSite();
		if (site == null) {
			return null;
		}

		ISelectionProvider selectionProvider = site.getSelectionProvider();
		if (selectionProvider == null) {
			return null;
		}

		ISelection selection = selectionProvider.getSelection();
		if (selection == null) {
			return null;
		}

		return selection;
	}

	protected void unfoldSelection() throws Exception {

		selection = getSelection();
		if (selection == null) {
			throw new Exception("Illegal selection!");
		}

		elements = SearchUtils.getModelElement(selection);
		// A selection that maps to two or more elements is rejected before the empty check, so
		// exactly one element passes.
		if (elements.size() > 1) {
			throw new Exception("Selection is not unambiguous!");
		}

		if (elements.isEmpty()) {
			throw new Exception("Could not find model element for selection!");
		}

		eResource = elements.get(0).eResource();
		if (eResource == null) {
			throw new Exception("Could not find resource for selection!");
		}

		if (eResource instanceof LazyLinkingResource) {
			Statechart sct = utils.getStatechart(eResource);
			if (sct == null) {
				throw new Exception("Could not find statechart for selection!");
			}
			
			// From here on the statechart's resource replaces the Xtext resource, so later
			// searches run over the statechart model.
			eResource = sct.eResource();
			
			EObject equalElement = utils.findElement(elements.get(0), sct);
			if (equalElement == null) {
				throw new Exception("Could not find model element for selection!");
			}
			
			// Index 0 is overwritten in place, so the list returned by SearchUtils must support
			// set.
			elements.set(0, equalElement);
		}
	}

}
