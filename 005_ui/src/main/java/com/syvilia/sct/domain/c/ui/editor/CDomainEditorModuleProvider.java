/*
 * Assembles the Guice module for the C-domain statechart text editor from the C language runtime
 * module, the C text UI module and Xtext's shared-state module.
 */
package com.syvilia.sct.domain.c.ui.editor;

import com.google.inject.Module;
import com.google.inject.util.Modules;
import com.syvilia.sct.domain.c.runtime.CSTextRuntimeModule;
import com.syvilia.sct.domain.c.ui.CDomainActivator;
import com.syvilia.sct.domain.generic.editor.EditorModuleProvider;

import org.eclipse.xtext.ui.shared.SharedStateModule;

/**
 * {@link IModuleProvider} for the C domain UI
 * 
 */
public class CDomainEditorModuleProvider extends EditorModuleProvider {

	@Override
	protected Module getLanguageModule() {
		// UI bindings replace runtime ones, and the shared-state bindings then replace both, so
		// they win any conflict.
		Module mod = Modules.override(new CSTextRuntimeModule()).with(
				new CSTextUiModule(CDomainActivator.getDefault()));
		return Modules.override(mod).with(new SharedStateModule());
	}

	@Override
	protected Module getLanguageRuntimeModule() {
		return new CSTextRuntimeModule();
	}

	@Override
	protected Module getLanguageUiModule() {
		return new CSTextUiModule(CDomainActivator.getDefault());
	}

}
