/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a C or C++ file of a project, which parses
 * into a syntax tree.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.index.IIndex;
import org.eclipse.core.runtime.CoreException;

public interface ITranslationUnit extends ICElement {

	ICProject getCProject();

	/**
	 * Parses the file with the headers it includes (C++ for C++ headers and in projects with the C++
	 * nature, C otherwise).
	 *
	 * @param style CDT's AST style flags; the parse is the same for all
	 * @throws CoreException if the file cannot be read
	 */
	IASTTranslationUnit getAST(IIndex index, int style) throws CoreException;
}
