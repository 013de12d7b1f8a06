/*
 * Xtext UI module for the C-domain statechart text language that keeps the inherited UI bindings
 * and swaps in the C-domain help provider for element documentation.
 */
package com.syvilia.sct.domain.c.ui.editor;

import com.syvilia.sct.domain.c.ui.help.CSTextUserHelpDocumentationProvider;
import com.syvilia.sct.model.stext.ui.STextUiModule;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.documentation.IEObjectDocumentationProvider;

public class CSTextUiModule extends STextUiModule {
	
	public CSTextUiModule(AbstractUIPlugin plugin) {
		super(plugin);
	}
	
	@Override
	public Class<? extends IEObjectDocumentationProvider> bindIEObjectDocumentationProvider() {
		return CSTextUserHelpDocumentationProvider.class;
	}
 
}
