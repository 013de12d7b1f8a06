/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a declarator of a function with its
 * parameter list.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTStandardFunctionDeclarator extends IASTFunctionDeclarator {

	IASTParameterDeclaration[] getParameters();

	/** Whether the parameters end with `...`. */
	boolean takesVarArgs();
}
