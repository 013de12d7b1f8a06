/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: the declarator of a declaration: the
 * pointer operators, the name (empty if abstract), a nested declarator (`(*fp)`) and the initializer.
 */
package org.eclipse.cdt.core.dom.ast;

public interface IASTDeclarator extends IASTNameOwner {

	IASTPointerOperator[] getPointerOperators();

	/** The name, or for a declarator with a nested one the (empty) name of this level. */
	IASTName getName();

	IASTDeclarator getNestedDeclarator();

	/** Null without initializer (C++: the default value of a parameter). */
	IASTInitializer getInitializer();
}
