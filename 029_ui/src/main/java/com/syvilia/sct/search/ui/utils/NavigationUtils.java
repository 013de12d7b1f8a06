package com.syvilia.sct.search.ui.utils;

import com.syvilia.sct.search.core.ModelSearchResultEntry;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.workspace.util.WorkspaceSynchronizer;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * Goes to model elements: opens the workspace file that holds one in its default editor.
 */
public class NavigationUtils {

	/**
	 * Opens the element's file in the active page; an element of no workspace file is not opened, a
	 * failure is shown.
	 */
	public static void navigate(EObject element) {
		IFile file = WorkspaceSynchronizer.getFile(element.eResource());
		// A resource with no workspace file behind it has nothing to open, so the element is
		// silently skipped.
		if (file == null) {
			return;
		}
		try {
			IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
		} catch (PartInitException e) {
			// A failure to open the editor is shown to the user and logged, not thrown to the
			// caller.
			StatusManager.getManager().handle(e.getStatus(), StatusManager.SHOW | StatusManager.LOG);
		}
	}

	/**
	 * Goes to the element in which the match was found.
	 */
	public static void navigate(ModelSearchResultEntry entry) {
		navigate(entry.getParent());
	}
}
