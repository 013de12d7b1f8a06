/*
 * Stand-in for Xtext UI, which Maven Central does not serve: opens the element or file of a URI in
 * an editor. Without a binding of their own, injectors get the GlobalURIEditorOpener.
 */
package org.eclipse.xtext.ui.editor;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.ui.IEditorPart;

import com.google.inject.ImplementedBy;

@ImplementedBy(GlobalURIEditorOpener.class)
public interface IURIEditorOpener {

	IEditorPart open(URI uri, boolean select);

	/**
	 * Opens the target of the reference of the element of the URI (at the index of a list reference).
	 */
	IEditorPart open(URI referenceOwnerURI, EReference reference, int indexInList, boolean select);
}
