/*
 * Stand-in for Xtext UI, which Maven Central does not serve: where content assist was asked for.
 * The editor makes it from the document and the parser: the model element at the cursor, the text
 * typed so far of the element to complete (the prefix), its offset in the document, and the grammar
 * elements that may follow there.
 */
package org.eclipse.xtext.ui.editor.contentassist;

import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.xtext.AbstractElement;

public class ContentAssistContext {

	private final EObject currentModel;
	private final String prefix;
	private final int offset;
	private final List<AbstractElement> firstSetGrammarElements;

	public ContentAssistContext(EObject currentModel, String prefix, int offset,
			List<AbstractElement> firstSetGrammarElements) {
		this.currentModel = currentModel;
		this.prefix = prefix;
		this.offset = offset;
		this.firstSetGrammarElements = firstSetGrammarElements;
	}

	public EObject getCurrentModel() {
		return currentModel;
	}

	public String getPrefix() {
		return prefix;
	}

	public int getOffset() {
		return offset;
	}

	public List<AbstractElement> getFirstSetGrammarElements() {
		return firstSetGrammarElements;
	}
}
