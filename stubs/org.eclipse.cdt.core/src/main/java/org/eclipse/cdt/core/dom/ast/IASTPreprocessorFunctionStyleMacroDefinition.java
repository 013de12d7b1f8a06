/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a function-style `#define` (`#define
 * MAX(a, b) ...`).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTPreprocessorFunctionStyleMacroDefinition extends IASTPreprocessorMacroDefinition {

	IASTFunctionStyleMacroParameter[] getParameters();
}
