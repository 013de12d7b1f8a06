/*
 * Stand-in for Eclipse CDT, which Maven Central does not serve: a parameter of a template.
 */
package org.eclipse.cdt.core.dom.ast.cpp;

import org.eclipse.cdt.core.dom.ast.IASTNode;

public interface ICPPASTTemplateParameter extends IASTNode {
}
