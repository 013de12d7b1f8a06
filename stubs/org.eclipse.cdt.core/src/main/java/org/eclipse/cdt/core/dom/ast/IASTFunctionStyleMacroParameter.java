/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a parameter of a function-style macro
 * (`...` for the variadic one).
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTFunctionStyleMacroParameter extends IASTNode {

	String getParameter();
}
