/*
 * Builds the editor's Guice module for the SCXML domain from the generic editor module, with
 * SCXMLRuntimeModule as the language runtime and an added binding of IModelCreator to
 * SCXMLModelCreator.
 */
package com.syvilia.sct.domain.scxml.editor;

import com.google.inject.Binder;
import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.generic.editor.EditorModuleProvider;
import com.syvilia.sct.domain.scxml.modules.SCXMLRuntimeModule;
import com.syvilia.sct.ui.editor.wizards.IModelCreator;

public class SCXMLEditorModuleProvider extends EditorModuleProvider {
	
	@Override
	protected Module getLanguageRuntimeModule() {
		return new SCXMLRuntimeModule();
	}
	
	@Override
	public Module getModule(String... params) {
		// Modules.combine rejects two bindings for one key, so this works only while the parent
		// module leaves IModelCreator unbound.
		return Modules.combine(super.getModule(params), new Module() {
			public void configure(Binder binder) {
				binder.bind(IModelCreator.class).to(SCXMLModelCreator.class);
			}
		});
	}
	
}
