/*
 * Stand-in for Xtext UI, which Maven Central does not serve: takes the proposals of a content
 * assist request.
 */
package org.eclipse.xtext.ui.editor.contentassist;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Lacks Xtext's canAcceptMoreProposals, so nothing caps the number of proposals.
 */
public interface ICompletionProposalAcceptor {

	void accept(ICompletionProposal proposal);
}
