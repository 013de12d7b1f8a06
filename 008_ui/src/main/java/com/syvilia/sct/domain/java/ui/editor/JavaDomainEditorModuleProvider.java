/*
 * Gives the generic editor module provider the Java domain's two Guice modules: the UI module,
 * built on the shared SText plugin activator, and the runtime module.
 */
package com.syvilia.sct.domain.java.ui.editor;

import com.google.inject.Module;
import com.syvilia.sct.domain.generic.editor.EditorModuleProvider;
import com.syvilia.sct.domain.java.modules.JavaDomainRuntimeModule;
import com.syvilia.sct.domain.java.ui.JavaDomainUiModule;
import com.syvilia.sct.model.stext.ui.internal.StextActivator;

public class JavaDomainEditorModuleProvider extends EditorModuleProvider {

	@Override
	protected Module getLanguageUiModule() {
		return new JavaDomainUiModule(StextActivator.getInstance());
	}
	
	@Override
	protected Module getLanguageRuntimeModule() {
		return new JavaDomainRuntimeModule();
	}

}
