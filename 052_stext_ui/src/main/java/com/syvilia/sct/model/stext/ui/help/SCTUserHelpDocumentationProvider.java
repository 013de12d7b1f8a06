package com.syvilia.sct.model.stext.ui.help;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.xtext.Keyword;
import org.eclipse.xtext.documentation.IEObjectDocumentationProvider;

/**
 * The user help of the editor's keywords (the grammar's {@link Keyword}s that the editor passes for
 * them): the text of the help context {@code <plugin id>.<context id>_<keyword>}, which plug-ins give in
 * the contexts files of their org.eclipse.help.contexts extensions; "" for a keyword without such a
 * context. Other elements have no user help here (null).
 */
public abstract class SCTUserHelpDocumentationProvider implements IEObjectDocumentationProvider {

	@Override
	public String getDocumentation(EObject o) {
		if (!(o instanceof Keyword)) {
			return null;
		}
		// E.g. plug-in "com.syvilia.sct.ui.editor", context "stext_keyword" and keyword "raise"
		// give "com.syvilia.sct.ui.editor.stext_keyword_raise".
		IContext context = HelpSystem.getContext(getPluginId() + "." + getContextId() + "_" + ((Keyword) o).getValue());
		// strip removes the whitespace that contexts files put around the text.
		return context != null && context.getText() != null ? context.getText().strip() : "";
	}

	protected abstract String getContextId();

	protected abstract String getPluginId();
}
