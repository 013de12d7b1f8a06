/*
 * Stand-in for Xtext UI, which Maven Central does not serve: opens a URI with the editor opener of
 * its language, the @LanguageSpecific IURIEditorOpener of the injector of the resource service
 * provider registered for it (IResourceServiceProvider.Registry); null where there is none.
 */
package org.eclipse.xtext.ui.editor;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.ui.IEditorPart;
import org.eclipse.xtext.resource.IResourceServiceProvider;
import org.eclipse.xtext.ui.LanguageSpecific;

import com.google.inject.Binding;
import com.google.inject.Injector;
import com.google.inject.Key;

public class GlobalURIEditorOpener implements IURIEditorOpener {

	@Override
	public IEditorPart open(URI uri, boolean select) {
		IURIEditorOpener opener = getLanguageSpecificOpener(uri);
		// Without a language's opener, this stub opens nothing and gives null, where Xtext opens
		// the file's default editor.
		return opener != null ? opener.open(uri, select) : null;
	}

	@Override
	public IEditorPart open(URI referenceOwnerURI, EReference reference, int indexInList, boolean select) {
		IURIEditorOpener opener = getLanguageSpecificOpener(referenceOwnerURI);
		return opener != null ? opener.open(referenceOwnerURI, reference, indexInList, select) : null;
	}

	protected IURIEditorOpener getLanguageSpecificOpener(URI uri) {
		IResourceServiceProvider provider = IResourceServiceProvider.Registry.INSTANCE.getResourceServiceProvider(uri.trimFragment());
		Injector injector = provider != null ? provider.get(Injector.class) : null;
		Binding<IURIEditorOpener> binding = injector != null
				? injector.getExistingBinding(Key.get(IURIEditorOpener.class, LanguageSpecific.class))
				: null;
		return binding != null ? binding.getProvider().get() : null;
	}
}
