package com.syvilia.sct.domain.generic.editor;

import com.google.inject.Inject;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import com.syvilia.sct.model.stext.ui.contentassist.STextProposalProvider;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.xtext.Assignment;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.ICompletionProposalAcceptor;

/**
 * Content assist of a domain whose statecharts import files of a language, e.g. C headers or Java
 * types: in an import scope it proposes each import that the domain's {@link IPackageImport2URIMapper}
 * offers the statechart, as a string, shown with where it comes from ({@link #getPackageImportStyleString(URI)})
 * and the domain's image for it ({@link #getIncludeImage(PackageImport, IProject)}).
 */
public class LanguageDomainProposalProvider extends STextProposalProvider {

	@Inject
	protected IPackageImport2URIMapper mapper;

	/**
	 * Xtext's content assist calls this by its name, complete + rule + _ + feature, so the name
	 * must be kept.
	 */
	public void completeImportScope_Imports(EObject model, Assignment assignment, ContentAssistContext context,
			ICompletionProposalAcceptor acceptor) {
		Resource resource = model.eResource();
		// Null when the statechart is not in the workspace; it is passed on to getIncludeImage.
		IProject project = getProject(resource.getURI());
		for (PackageImport pkgImport : mapper.getAllImports(resource)) {
			StyledString displayString = new StyledString(pkgImport.getName())
					.append(getPackageImportStyleString(pkgImport.getUri()));
			// The import is written as a string literal, so the text is quoted, e.g. a.h is
			// inserted as "a.h".
			ICompletionProposal proposal = createCompletionProposal("\"" + pkgImport.getName() + "\"", displayString,
					getIncludeImage(pkgImport, project), context);
			// createCompletionProposal can return null; such proposals are skipped.
			if (proposal != null) {
				acceptor.accept(proposal);
			}
		}
	}

	/**
	 * The workspace project that holds the statechart, null when it is not in the workspace.
	 */
	protected IProject getProject(URI uri) {
		// In platform:/resource/light/model/Light.sct, segment 0 is "resource" and segment 1 is
		// the project "light".
		return uri.isPlatformResource() ? ResourcesPlugin.getWorkspace().getRoot().getProject(uri.segment(1)) : null;
	}

	/**
	 * Where an import comes from, in grey: " - " and the path of its file.
	 */
	protected StyledString getPackageImportStyleString(URI uri) {
		// Example: platform:/resource/light/inc/a.h is shown as /light/inc/a.h, decoded. A file
		// URI is shown as its OS path, and any other URI as it is.
		String path = uri.isPlatform() ? uri.toPlatformString(true) : uri.isFile() ? uri.toFileString() : uri.toString();
		return new StyledString(" - " + path, new GreyoutStyler());
	}

	/**
	 * The image of an import's proposal; none here, a domain gives its own.
	 */
	protected Image getIncludeImage(PackageImport pkgImport, IProject contextProject) {
		// Null means the proposal is shown without an image.
		return null;
	}
}
