/*
 * Stand-in for Xtext UI, which Maven Central does not serve: the content assist of a language's
 * editor, which the editor asks for the proposals at the cursor.
 */
package org.eclipse.xtext.ui.editor.contentassist;

public interface IContentProposalProvider {

	void createProposals(ContentAssistContext context, ICompletionProposalAcceptor acceptor);
}
