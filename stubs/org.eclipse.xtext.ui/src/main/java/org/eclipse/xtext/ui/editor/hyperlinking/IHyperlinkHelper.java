/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the hyperlinks of a language's editor.
 * Here the document is given by the root node of its parse (e.g. of a statechart's specification,
 * whose parsed elements keep their nodes), where Xtext passes the editor's resource.
 */
package org.eclipse.xtext.ui.editor.hyperlinking;

import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.xtext.nodemodel.INode;

public interface IHyperlinkHelper {

	/**
	 * The hyperlinks at the offset of the document, null where there are none; only the first one
	 * unless multiple hyperlinks are asked for.
	 */
	IHyperlink[] createHyperlinksByOffset(INode rootNode, int offset, boolean createMultipleHyperlinks);
}
