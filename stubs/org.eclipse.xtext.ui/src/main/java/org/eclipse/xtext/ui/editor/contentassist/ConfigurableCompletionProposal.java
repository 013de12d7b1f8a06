/*
 * Stand-in for Xtext UI, which Maven Central does not serve: a proposal that replaces the prefix
 * typed before the cursor with its replacement string, shown with a styled display string and an
 * image.
 */
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension6;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ConfigurableCompletionProposal implements ICompletionProposal, ICompletionProposalExtension6 {

	private final String replacementString;
	private final int replacementOffset;
	private final int replacementLength;
	private final StyledString displayString;
	private final Image image;

	public ConfigurableCompletionProposal(String replacementString, int replacementOffset, int replacementLength,
			StyledString displayString, Image image) {
		this.replacementString = replacementString;
		this.replacementOffset = replacementOffset;
		this.replacementLength = replacementLength;
		this.displayString = displayString;
		this.image = image;
	}

	public String getReplacementString() {
		return replacementString;
	}

	@Override
	public void apply(IDocument document) {
		try {
			document.replace(replacementOffset, replacementLength, replacementString);
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Point getSelection(IDocument document) {
		// The cursor always ends up after the replacement, where Xtext's proposal takes a cursor
		// position of its own.
		return new Point(replacementOffset + replacementString.length(), 0);
	}

	@Override
	public StyledString getStyledDisplayString() {
		return displayString;
	}

	@Override
	public String getDisplayString() {
		return displayString.getString();
	}

	@Override
	public Image getImage() {
		return image;
	}

	@Override
	public String getAdditionalProposalInfo() {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
