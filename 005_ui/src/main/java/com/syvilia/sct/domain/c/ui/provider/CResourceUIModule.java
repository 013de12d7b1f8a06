package com.syvilia.sct.domain.c.ui.provider;

import com.google.inject.Binder;
import com.syvilia.sct.domain.c.ui.editor.CFileEditorOpener;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.ui.LanguageSpecific;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;
import org.eclipse.xtext.ui.resource.generic.EmfUiModule;

/**
 * 
 * UI module binding for the {@link CResourceRuntimeModule}.
 * 
 *
 */
public class CResourceUIModule extends EmfUiModule {

	/**
	 * Sole constructor, specific for Eclipse.
	 * 
	 * @param plugin
	 *            the Eclipse UI activator plug-in.
	 */
	public CResourceUIModule(AbstractUIPlugin plugin) {
		// The plug-in gives the EMF UI module the bundle context it needs for its UI services.
		super(plugin);
	}

	/**
	 * Binds {@link CFileEditorOpener} as
	 * {@link LanguageSpecific @LanguageSpecific}
	 * {@link org.eclipse.xtext.ui.editor.IURIEditorOpener} implementation.
	 * 
	 * @param binder
	 *            the guice binder.
	 */
	public void configureLanguageSpecificURIEditorOpener(Binder binder) {
		binder.bind(IURIEditorOpener.class)
				.annotatedWith(LanguageSpecific.class)
				.to(CFileEditorOpener.class);
	}

}
