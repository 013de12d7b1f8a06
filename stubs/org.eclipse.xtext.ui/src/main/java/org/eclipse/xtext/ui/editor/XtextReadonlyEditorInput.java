/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the editor input of a storage outside
 * the workspace (e.g. a file of the file system or of an archive), read-only.
 */
package org.eclipse.xtext.ui.editor;

import org.eclipse.core.resources.IStorage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;

public class XtextReadonlyEditorInput implements IStorageEditorInput {

	private final IStorage storage;

	public XtextReadonlyEditorInput(IStorage storage) {
		this.storage = storage;
	}

	@Override
	public IStorage getStorage() {
		return storage;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return storage.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return storage.getFullPath() != null ? storage.getFullPath().toString() : storage.getName();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(storage) ? adapter.cast(storage) : null;
	}
}
