/*
 * Stand-in for Xtext's JDT UI integration (org.eclipse.xtext.common.types.ui), which Maven Central does
 * not serve: a hyperlink that opens a Java element in its JDT editor.
 */
package org.eclipse.xtext.common.types.xtext.ui;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;

public class JdtHyperlink implements IHyperlink {

	private IJavaElement javaElement;
	private IRegion hyperlinkRegion;
	private String hyperlinkText;

	public void setJavaElement(IJavaElement javaElement) {
		this.javaElement = javaElement;
	}

	public void setHyperlinkRegion(IRegion hyperlinkRegion) {
		this.hyperlinkRegion = hyperlinkRegion;
	}

	public void setHyperlinkText(String hyperlinkText) {
		this.hyperlinkText = hyperlinkText;
	}

	@Override
	public IRegion getHyperlinkRegion() {
		return hyperlinkRegion;
	}

	@Override
	public String getTypeLabel() {
		return null;
	}

	@Override
	public String getHyperlinkText() {
		return hyperlinkText;
	}

	@Override
	public void open() {
		try {
			JavaUI.openInEditor(javaElement);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
