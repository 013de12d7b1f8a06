package com.syvilia.sct.license.lmx.ui;

import com.syvilia.licmgmt.ILicenseChangedListener;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * When a licence changes, reopens the open editors whose input is relevant, so that they show what the
 * licence now allows: each is closed (asking to save it if it is dirty) and opened again on its input
 * with the same editor. An editor whose closing is cancelled stays as it is.
 */
public abstract class EditorReloadingOnLicenseChangedListener implements ILicenseChangedListener {

	protected abstract boolean isRelevantInput(IEditorInput editorInput);

	@Override
	public void licenseChanged() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		// Workbench and editor calls must run on the display thread, so the reload is queued
		// there.
		workbench.getDisplay().asyncExec(() -> {
			for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
				for (IWorkbenchPage page : window.getPages()) {
					reloadEditors(page);
				}
			}
		});
	}

	private void reloadEditors(IWorkbenchPage page) {
		for (IEditorReference editor : page.getEditorReferences()) {
			try {
				// A failure for one editor is printed, and the loop goes on with the next.
				IEditorInput input = editor.getEditorInput();
				// Passing true asks to save a dirty editor. The editor is reopened only if closing
				// succeeded.
				if (isRelevantInput(input) && page.closeEditors(new IEditorReference[] { editor }, true)) {
					// Passing false opens the editor without activating it.
					page.openEditor(input, editor.getId(), false);
				}
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
