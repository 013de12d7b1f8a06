package com.syvilia.sct.model.stext.ui.hyperlink;

import com.google.inject.Inject;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.base.types.scoping.IPackageImport2URIMapper.PackageImport;
import com.syvilia.sct.model.stext.stext.ImportScope;

import java.util.Optional;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.xtext.GrammarUtil;
import org.eclipse.xtext.conversion.IValueConverterService;
import org.eclipse.xtext.nodemodel.ILeafNode;
import org.eclipse.xtext.nodemodel.INode;
import org.eclipse.xtext.nodemodel.util.NodeModelUtils;
import org.eclipse.xtext.ui.editor.IURIEditorOpener;
import org.eclipse.xtext.ui.editor.hyperlinking.IHyperlinkHelper;

/**
 * The hyperlinks of a statechart's imports: the import at the offset (e.g. "sensor.h" of
 * {@code import: "sensor.h"}) links to what the domain's {@link IPackageImport2URIMapper} finds for it,
 * opened with the {@link IURIEditorOpener}. Domains give their own hyperlinks in
 * {@link #createHyperlink(INode, PackageImport)}.
 */
public class PackageImportHyperlinkHelper implements IHyperlinkHelper {

	@Inject
	protected IPackageImport2URIMapper mapper;

	@Inject
	protected IURIEditorOpener uriEditorOpener;

	@Inject
	protected IValueConverterService valueConverter;

	@Override
	public IHyperlink[] createHyperlinksByOffset(INode rootNode, int offset, boolean createMultipleHyperlinks) {
		ILeafNode node = NodeModelUtils.findLeafNodeAtOffset(rootNode, offset);
		// Only an assigned token of an import scope links. Keywords and punctuation there are not
		// assigned and get no hyperlink.
		if (node == null || !(node.getSemanticElement() instanceof ImportScope)
				|| GrammarUtil.containingAssignment(node.getGrammarElement()) == null) {
			return null;
		}
		// The converter turns the quoted literal into its value, e.g. "\"sensor.h\"" into
		// sensor.h. This assumes the token is a STRING.
		String packageImport = (String) valueConverter.toValue(node.getText(), "STRING", node);
		Optional<PackageImport> found = mapper.findPackageImport(node.getSemanticElement().eResource(), packageImport);
		// There is at most one link, even when several are asked for. The method returns null, not
		// an empty array, when there is none.
		return found.isPresent() ? new IHyperlink[] { createHyperlink(node, found.get()) } : null;
	}

	protected IHyperlink createHyperlink(INode node, PackageImport pkgImport) {
		return new IHyperlink() {
			@Override
			public IRegion getHyperlinkRegion() {
				// The region covers the whole token, quotes included.
				return new Region(node.getOffset(), node.getLength());
			}

			@Override
			public String getTypeLabel() {
				return null;
			}

			@Override
			public String getHyperlinkText() {
				return pkgImport.getUri().toString();
			}

			@Override
			public void open() {
				// true asks the opener to select the element it opens.
				uriEditorOpener.open(pkgImport.getUri(), true);
			}
		};
	}
}
