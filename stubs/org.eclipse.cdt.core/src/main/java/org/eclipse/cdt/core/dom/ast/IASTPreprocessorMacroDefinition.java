/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an object-like `#define`.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTPreprocessorMacroDefinition extends IASTPreprocessorStatement, IASTNameOwner {

	IASTName getName();

	/** The replacement text, tokens separated by single spaces where the source has white space. */
	String getExpansion();
}
