/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: an `#include`; a resolved one is parsed
 * into the translation unit (once).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTPreprocessorIncludeStatement extends IASTPreprocessorStatement {

	/** The name as written between quotes or angle brackets. */
	IASTName getName();

	/** The absolute path of the included file, empty if it was not found. */
	String getPath();
}
