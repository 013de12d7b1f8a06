/*
 * Configures the Java domain's text editor UI. It keeps every binding of the inherited
 * STextUiModule and replaces three with Java-aware classes for content assist, hyperlinks and
 * semantic highlighting.
 */
package com.syvilia.sct.domain.java.ui;

import com.syvilia.sct.domain.java.ui.highlighting.JavaSemanticHighlightingCalculator;
import com.syvilia.sct.domain.java.ui.hyperlink.JavaPackageImportHyperlinkHelper;
import com.syvilia.sct.domain.java.ui.proposals.JavaDomainProposalProvider;
import com.syvilia.sct.model.stext.ui.STextUiModule;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Use this class to register components to be used within the IDE.
 */
@SuppressWarnings("restriction")
public class JavaDomainUiModule extends STextUiModule {

	public JavaDomainUiModule(AbstractUIPlugin plugin) {
		super(plugin);
	}

	/**
	 * The Xtext module base reads methods whose names start with bind by reflection. Each one
	 * binds the interface in its return type to the class it returns, and overrides the parent's
	 * method of the same name.
	 */
	public Class<? extends org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider> bindIContentProposalProvider() {
		return JavaDomainProposalProvider.class;
	}
	
	public Class<? extends org.eclipse.xtext.ui.editor.hyperlinking.IHyperlinkHelper> bindIHyperlinkHelper() {
		return JavaPackageImportHyperlinkHelper.class;
	}
	
	public Class<? extends org.eclipse.xtext.ide.editor.syntaxcoloring.ISemanticHighlightingCalculator> bindISemanticHighlightingCalculator() {
		return JavaSemanticHighlightingCalculator.class;
	}
	
}
