/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a parsed header with the headers it
 * includes.
 */
package org.eclipse.cdt.core.dom.ast;

import org.eclipse.cdt.core.dom.IName;
import org.eclipse.cdt.core.index.IIndex;

public interface IASTTranslationUnit extends IASTNode {

	/** The defines and includes of the header and of the headers it includes, in order. */
	IASTPreprocessorStatement[] getAllPreprocessorStatements();

	/** The names that define the binding (e.g. the name of a struct with its members, of a typedef). */
	IName[] getDefinitions(IBinding binding);

	IIndex getIndex();
}
