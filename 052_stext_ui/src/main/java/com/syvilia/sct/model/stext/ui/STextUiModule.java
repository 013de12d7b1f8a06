package com.syvilia.sct.model.stext.ui;

import com.syvilia.sct.model.stext.ui.contentassist.STextProposalProvider;
import com.syvilia.sct.model.stext.ui.help.STextUserHelpDocumentationProvider;
import com.syvilia.sct.model.stext.ui.hyperlink.PackageImportHyperlinkHelper;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.xtext.documentation.IEObjectDocumentationProvider;
import org.eclipse.xtext.ui.DefaultUiModule;
import org.eclipse.xtext.ui.editor.contentassist.IContentProposalProvider;
import org.eclipse.xtext.ui.editor.hyperlinking.IHyperlinkHelper;

/**
 * The SText editor's UI bindings, which a domain's editor module puts over the language's runtime
 * module: content assist, the user help of keywords, the hyperlinks of imports. Domains extend it.
 */
public class STextUiModule extends DefaultUiModule {

	public STextUiModule(AbstractUIPlugin plugin) {
		super(plugin);
	}

	/**
	 * DefaultUiModule binds each type through the method named bind plus that type's name. A
	 * domain module replaces a binding by overriding that method.
	 */
	public Class<? extends IContentProposalProvider> bindIContentProposalProvider() {
		return STextProposalProvider.class;
	}

	public Class<? extends IEObjectDocumentationProvider> bindIEObjectDocumentationProvider() {
		return STextUserHelpDocumentationProvider.class;
	}

	public Class<? extends IHyperlinkHelper> bindIHyperlinkHelper() {
		return PackageImportHyperlinkHelper.class;
	}
}
