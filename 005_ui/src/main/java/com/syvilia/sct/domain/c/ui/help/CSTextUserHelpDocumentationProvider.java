/*
 * Supplies documentation for C-domain text elements. The injected default provider is asked first,
 * and the superclass produces the text only when that answer is an empty string. The two getters
 * give this domain's plug-in and context ids.
 */
package com.syvilia.sct.domain.c.ui.help;

import com.google.inject.Inject;
import com.syvilia.sct.model.stext.ui.help.SCTUserHelpDocumentationProvider;
import com.syvilia.sct.model.stext.ui.help.STextUserHelpDocumentationProvider;

import org.eclipse.emf.ecore.EObject;

/**
 * {@link CSTextUserHelpDocumentationProvider} generates the user help
 * documentation
 * 
 */
public class CSTextUserHelpDocumentationProvider extends SCTUserHelpDocumentationProvider {

	@Inject
	STextUserHelpDocumentationProvider defaultHelpProvider;
	
	private static final String PLUGIN_ID = "com.syvilia.sct.ui.editor";
	private static final String CONTEXT_ID = "c_domain_keyword";

	@Override
	public String getDocumentation(EObject o) {
		String doc = defaultHelpProvider.getDocumentation(o);
		// A null result is not equal to "", so it is returned as it is, without the fallback.
		if ("".equals(doc)) {
			doc = super.getDocumentation(o);
		}
		return doc;
	}

	@Override
	protected String getContextId() {
		return CONTEXT_ID;
	}

	@Override
	protected String getPluginId() {
		return PLUGIN_ID;
	}
}
