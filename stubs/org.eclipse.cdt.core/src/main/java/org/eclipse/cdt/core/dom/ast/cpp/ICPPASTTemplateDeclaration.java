/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a template with its parameters and the
 * declaration it makes generic.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTDeclaration;

public interface ICPPASTTemplateDeclaration extends IASTDeclaration {

	IASTDeclaration getDeclaration();

	ICPPASTTemplateParameter[] getTemplateParameters();
}
