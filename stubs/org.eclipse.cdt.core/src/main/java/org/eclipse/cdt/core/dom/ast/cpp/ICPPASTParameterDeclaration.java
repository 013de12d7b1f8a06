/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a C++ parameter, whose declarator's
 * initializer is its default value.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTParameterDeclaration;

public interface ICPPASTParameterDeclaration extends IASTParameterDeclaration {
}
