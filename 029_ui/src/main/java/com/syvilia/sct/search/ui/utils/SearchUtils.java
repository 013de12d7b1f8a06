package com.syvilia.sct.search.ui.utils;

import static com.syvilia.sct.model.stext.STextStandaloneSetup.STATECHART_FILE_EXTENSIONS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * What a search runs on: the statecharts of the workspace or of a selection, the model elements of a
 * selection.
 */
public class SearchUtils {

	/**
	 * The statecharts of all files of the workspace's open projects.
	 */
	public static List<Resource> getResources(IWorkspace workspace) {
		// The workspace root becomes a one-element selection, so the workspace is visited from its
		// root.
		return getResources(new StructuredSelection(workspace.getRoot()));
	}

	/**
	 * The statecharts of the selected statechart files and of those in the selected projects and folders,
	 * each loaded once, into one resource set.
	 */
	public static List<Resource> getResources(ISelection selection) {
		List<IFile> files = new ArrayList<>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				IResource resource = Adapters.adapt(element, IResource.class);
				try {
					if (resource != null) {
						// The visitor always returns true, so it descends into every container. A
						// file reached through a selected folder and again through its selected
						// project is added only once.
						resource.accept(member -> {
							if (member instanceof IFile && STATECHART_FILE_EXTENSIONS.contains(member.getFileExtension())
									&& !files.contains(member)) {
								files.add((IFile) member);
							}
							return true;
						});
					}
				} catch (CoreException e) {
					// A resource that cannot be visited ends the whole collection with an
					// unchecked exception.
					throw new IllegalStateException(e);
				}
			}
		}
		// All files share one resource set, so a statechart is loaded once and references between
		// the loaded statecharts resolve within the set.
		ResourceSet resourceSet = new ResourceSetImpl();
		List<Resource> resources = new ArrayList<>();
		for (IFile file : files) {
			// The second argument loads the resource on demand; the list keeps the order in which
			// the files were found.
			resources.add(resourceSet.getResource(URI.createPlatformResourceURI(file.getFullPath().toString(), true), true));
		}
		return resources;
	}

	/**
	 * The selected elements that are model elements or adapt to them.
	 */
	public static List<EObject> getModelElement(ISelection selection) {
		List<EObject> elements = new ArrayList<>();
		if (selection instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) selection).toList()) {
				// An EObject is taken as it is, anything else only if it adapts; elements that do
				// not adapt are left out.
				EObject eObject = Adapters.adapt(element, EObject.class);
				if (eObject != null) {
					elements.add(eObject);
				}
			}
		}
		return elements;
	}
}
