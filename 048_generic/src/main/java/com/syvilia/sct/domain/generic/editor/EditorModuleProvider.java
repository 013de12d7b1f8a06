package com.syvilia.sct.domain.generic.editor;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.extension.IModuleProvider;
import com.syvilia.sct.model.stext.STextRuntimeModule;

import org.eclipse.xtext.ui.shared.SharedStateModule;

/**
 * A domain's module for its statechart editor: the language runtime module overridden by the
 * language's UI module, and both by the state that Xtext editors share in the workbench
 * ({@link SharedStateModule}). Domains override {@link #getLanguageRuntimeModule()} and
 * {@link #getLanguageUiModule()}.
 */
public class EditorModuleProvider implements IModuleProvider {

	@Override
	public Module getModule(String... options) {
		// The options are ignored; every call gives the same kind of module.
		return getLanguageModule();
	}

	protected Module getLanguageModule() {
		// The UI module's bindings replace the runtime module's bindings for the same keys.
		Module language = Modules.override(getLanguageRuntimeModule()).with(getLanguageUiModule());
		// Applied last, so the shared state wins over both the runtime and the UI bindings.
		return Modules.override(language).with(new SharedStateModule());
	}

	protected Module getLanguageRuntimeModule() {
		return new STextRuntimeModule();
	}

	/**
	 * None here: a domain with an editor of its own binds its UI module here, the SText editor's
	 * ({@code STextUiModule} of the SText UI bundle, which SCC goes without) or one built on it.
	 */
	protected Module getLanguageUiModule() {
		// Overrides nothing, so the runtime module's bindings stand.
		return Modules.EMPTY_MODULE;
	}
}
