package com.syvilia.sct.model.stext.ui.contentassist;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.xtext.ui.editor.contentassist.AbstractJavaBasedContentProposalProvider;

/**
 * Content assist of the SText editor.
 */
public class STextProposalProvider extends AbstractJavaBasedContentProposalProvider {

	/**
	 * Shows the part of a proposal's display string that only says more about it, e.g. where it
	 * comes from, in grey.
	 */
	public static class GreyoutStyler extends StyledString.Styler {

		@Override
		public void applyStyles(TextStyle textStyle) {
			// RGB 128, 128, 128 is mid grey. A new color is made each time styles are applied.
			textStyle.foreground = new Color(128, 128, 128);
		}
	}
}
