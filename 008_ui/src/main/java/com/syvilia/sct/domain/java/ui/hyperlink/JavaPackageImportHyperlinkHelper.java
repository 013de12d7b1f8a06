/*
 * Builds hyperlinks for package imports. An import resolved from a Java type search links to that
 * type through a JdtHyperlink. Every other import kind falls back to the inherited link.
 */
package com.syvilia.sct.domain.java.ui.hyperlink;

import com.syvilia.base.types.scoping.IPackageImport2URIMapper;
import com.syvilia.sct.domain.java.resource.JavaPackageImport2URIMapper;
import com.syvilia.sct.model.stext.ui.hyperlink.PackageImportHyperlinkHelper;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.xtext.common.types.xtext.ui.JdtHyperlink;
import org.eclipse.xtext.nodemodel.INode;

public class JavaPackageImportHyperlinkHelper extends PackageImportHyperlinkHelper {

	@Override
	protected IHyperlink createHyperlink(INode node,
			IPackageImport2URIMapper.PackageImport pkgImport) {
		if(pkgImport instanceof JavaPackageImport2URIMapper.JavaPackageImport){
			IJavaElement javaElement = ((JavaPackageImport2URIMapper.JavaPackageImport) pkgImport).getOriginalMatch().getType();
			JdtHyperlink result = new JdtHyperlink();
			result.setJavaElement(javaElement);
			// The link covers exactly the import node's text, and its label is the import's URI.
			Region region = new Region(node.getOffset(), node.getLength());
			result.setHyperlinkRegion(region);
			result.setHyperlinkText(pkgImport.getUri().toString());
			return result;
		}
		return super.createHyperlink(node, pkgImport);
	}

}
