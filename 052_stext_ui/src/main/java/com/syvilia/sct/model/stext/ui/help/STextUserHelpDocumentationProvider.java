package com.syvilia.sct.model.stext.ui.help;

/**
 * The user help of SText's keywords, the contexts {@code stext_keyword_<keyword>} of the diagram
 * editor's help.
 */
public class STextUserHelpDocumentationProvider extends SCTUserHelpDocumentationProvider {

	@Override
	protected String getContextId() {
		// With the plug-in id below, this forms
		// "com.syvilia.sct.ui.editor.stext_keyword_<keyword>".
		return "stext_keyword";
	}

	@Override
	protected String getPluginId() {
		return "com.syvilia.sct.ui.editor";
	}
}
